/*
 * Builds the read-only holders for one wizard page. getModels turns the page's parts into
 * FormFields, and createHolder maps each field to a holder. ColumnConfig and ItemGroup fields
 * become container holders whose children are built by recursion. addHolder registers holders by
 * state name, registering a container's children instead of the container and leaving label
 * holders out. Types not handled here fall through to ReadOnlySelector.
 */
package zaltenix.iasst.t1.field.factory;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.b.k.e.pages.DetailPage;
import zaltenix.iasst.t1.b.k.e.pages.ShortcutPage;
import zaltenix.iasst.t1.b.k.e.pages.TabPage;
import zaltenix.iasst.t1.b.k.e.pages.ToolbarPage;
import zaltenix.iasst.t1.model.approval2.ColumnConfig;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.FormSection;
import zaltenix.iasst.t1.model.approval2.ItemGroup;
import zaltenix.iasst.t1.model.i.wizard.CheckPart;
import zaltenix.iasst.t1.model.i.wizard.FieldPart;
import zaltenix.iasst.t1.model.i.wizard.PageContent;
import zaltenix.iasst.t1.model.i.wizard.Part;
import zaltenix.iasst.t1.model.i.wizard.TablePart;

public class AltFieldBuilder extends ReadOnlySelector {
    /**
     * Supplies the wizard used to build or look up fields and the header checked for details.
     */
    FormModel model;

    public AltFieldBuilder(BaseFormPresenter presenter, FormModel model) {
        super(presenter);
        this.model = model;
    }

    @Override
    public List<FormField> getModels(FormSection section) {
        List<FormField> fields = new ArrayList<>();
        // The section must be a PageContent; any other section type fails the cast.
        for (Part part : ((PageContent) section).parts) {
            if (part instanceof CheckPart) {
                fields.add(((CheckPart) part).toModel(model.wizard));
            } else if (part instanceof TablePart) {
                fields.add(((TablePart) part).toModel(model.wizard));
            } else if (part instanceof FieldPart) {
                // A field part is skipped when the header has a detail under its bandingName, and
                // also when the wizard has no field for its bandingId.
                if (model.header.findDetail(((FieldPart) part).bandingName) == null) {
                    FormField field = model.wizard.findField(((FieldPart) part).bandingId);
                    if (field != null) {
                        fields.add(field);
                    }
                }
            } else {
                // Any other part becomes a synthetic Label field holding only its title.
                // createHolder turns it into a SwitchHolder, which addHolder never registers.
                FormField field = new FormField();
                field.type = "Label";
                field.title = part.title;
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    public ComponentHolder createHolder(FormField formField) {
        if (formField instanceof ColumnConfig) {
            // Inside a column, Check children get a TabPage and DropDown children a SimpleFactory.
            // Other children recurse through this method.
            ComponentHolder group = new GroupFactory(controller);
            for (FormField child : ((ColumnConfig) formField).children) {
                ComponentHolder childHolder;
                if (child.type != null && child.type.equals("Check")) {
                    childHolder = new TabPage(controller);
                } else if (child.type != null && child.type.equals("DropDown")) {
                    childHolder = new SimpleFactory(controller);
                } else {
                    childHolder = createHolder(child);
                }
                // Children with no holder are dropped, not added as null.
                if (childHolder != null) {
                    ((GroupFactory) group).children.add(childHolder);
                }
            }
            return group;
        }
        if (formField instanceof ItemGroup) {
            // Check children of an item group get a DetailPage tied to this box; other children
            // recurse.
            ComponentHolder box = new ShortcutPage(controller);
            for (FormField child : ((ItemGroup) formField).children) {
                ComponentHolder childHolder;
                if (child.type != null && child.type.equals("Check")) {
                    childHolder = new DetailPage(controller, (ShortcutPage) box);
                } else {
                    childHolder = createHolder(child);
                }
                if (childHolder != null) {
                    ((ShortcutPage) box).children.add(childHolder);
                }
            }
            return box;
        }
        // Top-level Label and DropDown are decided here. Everything else goes to the read-only
        // selection.
        if (formField.type != null && formField.type.equals("Label")) {
            return new SwitchHolder(controller);
        }
        if (formField.type != null && formField.type.equals("DropDown")) {
            return new ToolbarPage(controller);
        }

        return super.createHolder(formField);
    }

    @Override
    public void addHolder(ComponentHolder holder) {
        // A ListHolder's children are all registered, labels included. A GroupFactory's label
        // children are skipped, and the containers themselves are never registered.
        if (holder instanceof ListHolder) {
            for (ComponentHolder childHolder : ((ListHolder) holder).children) {
                this.holders.put(childHolder.state.name, childHolder);
            }
        } else if (holder instanceof GroupFactory) {
            for (ComponentHolder childHolder : ((GroupFactory) holder).children) {
                if (!(childHolder instanceof SwitchHolder)) {
                    this.holders.put(childHolder.state.name, childHolder);
                }
            }
        } else if (!(holder instanceof SwitchHolder)) {
            super.addHolder(holder);
        }
    }
}
