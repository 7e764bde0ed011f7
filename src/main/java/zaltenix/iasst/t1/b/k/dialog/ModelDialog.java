/*
 * Dialog for one ActionItem inside a list. It is titled with the item's title and posts a
 * ListPostAction carrying the owner's template name, the item id and a key, with the event-package
 * ListController handling its events.
 */
package zaltenix.iasst.t1.b.k.dialog;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ListController;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.request.ListPostAction;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class ModelDialog extends BaseDialog
{
    ActionItem item;
    String key;
    public ListController owner;

    public ModelDialog(ListController owner, FormModel m, ActionItem i, String key)
    {
        super(m);
        this.owner = owner;
        this.item = i;
        this.key = key;
        this.message = item.title;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        // owner and owner.config are only read here, when the form is created, so both must be
        // non-null by then even though the constructor does not touch them.
        return new ListPostAction(owner.config.templateName, this.info, view, item.id, key);
    }

    @Override
    protected BillEventController createEventHandler(BaseFormPresenter presenter, FormModel model, T1CollapsibleListView host)
    {
        // Written fully qualified because the billing ListController, imported for the owner
        // field, has the same simple name.
        return new zaltenix.iasst.t1.event.post.ListController(presenter, model, host);
    }
}
