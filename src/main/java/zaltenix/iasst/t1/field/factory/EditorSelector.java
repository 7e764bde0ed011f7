/*
 * Picks a holder for each field in an editable form by its type string. Fields with no type use
 * HolderRegistry's choice. Read-only fields take a separate mapping that falls back to
 * SimpleFactory. Editable fields run through a chain of type names, and any type not listed falls
 * back to HolderRegistry.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.b.k.e.pages.ChartPage;
import zaltenix.iasst.t1.b.k.e.pages.FilterListPage;
import zaltenix.iasst.t1.b.k.e.pages.GroupPage;
import zaltenix.iasst.t1.b.k.e.pages.PlainListPage;
import zaltenix.iasst.t1.b.k.e.pages.SortPage;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormField;

public class EditorSelector extends HolderRegistry {
    public EditorSelector(BaseFormPresenter presenter) {
        super(presenter);
    }

    @Override
    protected ComponentHolder createHolder(FormField formField) {
        // This is checked first so the equals calls below never run on a null type.
        if (formField.type == null) {
            return super.createHolder(formField);
        }
        // The read-only branch never reaches super; any type it does not list gets a plain
        // SimpleFactory text cell.
        if (formField.readOnly) {
            if (formField.type.equals("Image")) {
                return new FilterListPage(controller);
            }
            if (formField.type.equals("MutiImage")) {
                return new SortPage(controller);
            } else if (formField.type.equals("MutiLookup")) {
                return new GroupPage(controller);
            } else if (formField.type.equals("File")) {
                return new CheckHolder(controller);
            } else if (formField.type.equals("Check")) {
                return new PlainListPage(controller);
            } else if (formField.type.equals("Memo") && formField.geolocation) {
                return new ChartPage(controller);
            }
            return new SimpleFactory(controller);
        }
        // Editable mapping: each type name below selects exactly one holder.
        if (formField.type.equals("RichText")) {
            return new BarcodeHolder(controller);
        }
        if (formField.type.equals("Image")) {
            return new DateHolder(controller);
        }
        if (formField.type.equals("MutiImage")) {
            return new SelectHolder(controller);
        }
        else if (formField.type.equals("Text")) {
            return new EditHolder(controller);
        }
        else if (formField.type.equals("Period")) {
            return new RatingHolder(controller);
        }
        else if (formField.type.equals("NewLookup") || formField.type.equals("MeasureUnit")) {
            return new TimeHolder(controller);
        }
        else if (formField.type.equals("MutiLookup")) {
            return new PhotoHolder(controller);
        }
        else if (formField.type.equals("File")) {
            return new CheckHolder(controller);
        }
        else if (formField.type.equals("DropDown")) {
            return new DropDownFactory(controller);
        }
        else if (formField.type.equals("Check")) {
            return new CheckFactory(controller);
        }
        else if (formField.type.equals("DateTime")) {
            return new DateTimeFactory(controller);
        }
        else if (formField.type.equals("Date")) {
            return new DateFactory(controller);
        }
        else if (formField.type.equals("Time")) {
            return new TimeFactory(controller);
        }
        else if (formField.type.equals("Memo")) {
            // Memo splits on geolocation: DeviceHolder when it is set, otherwise SignatureHolder.
            if (formField.geolocation)
                return new DeviceHolder(controller);
            return new SignatureHolder(controller);
        }
        else if (formField.type.equals("Integer") || formField.type.equals("Quantity") || formField.type.equals("Number")) {
            return new ScoreHolder(controller);
        }
        // Editable types not named above, for example "Label", get HolderRegistry's default.
        return super.createHolder(formField);
    }
}
