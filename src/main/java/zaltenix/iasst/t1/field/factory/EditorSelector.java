package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.b.k.e.pages.ChartPage;
import zaltenix.iasst.t1.b.k.e.pages.FilterListPage;
import zaltenix.iasst.t1.b.k.e.pages.GroupPage;
import zaltenix.iasst.t1.b.k.e.pages.PlainListPage;
import zaltenix.iasst.t1.b.k.e.pages.SortPage;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormField;

/**
 * Maps a field's type to a holder, and the mapping depends on readOnly. A null type, or a type
 * with no match, goes to the parent.
 */
public class EditorSelector extends HolderRegistry {
    public EditorSelector(BaseFormPresenter presenter) {
        super(presenter);
    }

    @Override
    protected ComponentHolder createHolder(FormField formField) {
        if (formField.type == null) {
            return super.createHolder(formField);
        }
        // Read-only fields never reach the editable mapping below; any read-only type not listed
        // falls back to SimpleFactory.
        if (formField.readOnly) {
            if (formField.type.equals("Image")) {
                return new FilterListPage(presenter);
            }
            if (formField.type.equals("MutiImage")) {
                return new SortPage(presenter);
            } else if (formField.type.equals("MutiLookup")) {
                return new GroupPage(presenter);
            } else if (formField.type.equals("File")) {
                return new CheckHolder(presenter);
            } else if (formField.type.equals("Check")) {
                return new PlainListPage(presenter);
            } else if (formField.type.equals("Memo") && formField.geolocation) {
                return new ChartPage(presenter);
            }
            return new SimpleFactory(presenter);
        }
        if (formField.type.equals("RichText")) {
            return new BarcodeHolder(presenter);
        }
        if (formField.type.equals("Image")) {
            return new DateHolder(presenter);
        }
        if (formField.type.equals("MutiImage")) {
            return new SelectHolder(presenter);
        }
        else if (formField.type.equals("Text")) {
            return new EditHolder(presenter);
        }
        else if (formField.type.equals("Period")) {
            return new RatingHolder(presenter);
        }
        else if (formField.type.equals("NewLookup") || formField.type.equals("MeasureUnit")) {
            return new TimeHolder(presenter);
        }
        else if (formField.type.equals("MutiLookup")) {
            return new PhotoHolder(presenter);
        }
        else if (formField.type.equals("File")) {
            return new CheckHolder(presenter);
        }
        else if (formField.type.equals("DropDown")) {
            return new DropDownFactory(presenter);
        }
        else if (formField.type.equals("Check")) {
            return new CheckFactory(presenter);
        }
        else if (formField.type.equals("DateTime")) {
            return new DateTimeFactory(presenter);
        }
        else if (formField.type.equals("Date")) {
            return new DateFactory(presenter);
        }
        else if (formField.type.equals("Time")) {
            return new TimeFactory(presenter);
        }
        else if (formField.type.equals("Memo")) {
            // Geolocation switches a Memo from SignatureHolder to DeviceHolder.
            if (formField.geolocation)
                return new DeviceHolder(presenter);
            return new SignatureHolder(presenter);
        }
        else if (formField.type.equals("Integer") || formField.type.equals("Quantity") || formField.type.equals("Number")) {
            return new ScoreHolder(presenter);
        }
        return super.createHolder(formField);
    }
}
