/*
 * Supplies multi-choice preview cells for a ListHolder: createView forwards to newView, which
 * builds a new PreviewMultiChooseCell around this page on every call.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.ListHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.MultiChooseCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewMultiChooseCell;

public class ShortcutPage extends ListHolder {

    @Override
    public CellView createView() {
        return newView();
    }

    public ShortcutPage(BaseFormPresenter parent) {
        super(parent);
    }

    @Override
    public MultiChooseCell newView() {
        // Changing the cell here also changes createView, since createView has no cell of its own.
        return new PreviewMultiChooseCell(this);
    }
}
