/*
 * Picks a read-only holder for a field. linkEvent is tested first, then the type string. Fields
 * with no type use HolderRegistry's choice, and any other unlisted type gets a MenuPage.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.b.k.e.pages.ChartPage;
import zaltenix.iasst.t1.b.k.e.pages.FilterListPage;
import zaltenix.iasst.t1.b.k.e.pages.GroupPage;
import zaltenix.iasst.t1.b.k.e.pages.MenuPage;
import zaltenix.iasst.t1.b.k.e.pages.PlainListPage;
import zaltenix.iasst.t1.b.k.e.pages.SortPage;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormField;

public class ReadOnlySelector extends HolderRegistry {
    public ReadOnlySelector(BaseFormPresenter presenter) {
        super(presenter);
    }

    @Override
    protected ComponentHolder createHolder(FormField formField) {
        // linkEvent is tested before the type, so a linked field gets a SpinnerHolder even when
        // its type is null.
        if (formField.linkEvent) {
            return new SpinnerHolder(controller);
        }
        if (formField.type == null) {
            return super.createHolder(formField);
        }
        if (formField.type.equals("RichText")) {
            return new BarcodeHolder(controller);
        }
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
        } else if (formField.type.equals("Text") && formField.enableCall) {
            return new CameraHolder(controller);
        }
        // Any non-null type not listed above, for example plain "Text", ends up here.
        return new MenuPage(controller);
    }
}
