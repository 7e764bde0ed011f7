/*
 * Hands out preview cells for a DeviceHolder: newView and createView both go through
 * createPreview, so every call builds a new PreviewLocationCell instead of reusing one.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.DeviceHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CreateLocationCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewLocationCell;

public class ChartPage extends DeviceHolder{
    @Override
    public CreateLocationCell newView() {
        return createPreview();
    }

    @Override
    public CellView createView() {
        return createPreview();
    }

    public ChartPage(BaseFormPresenter parent) {
        super(parent);
    }

    /**
     * The cell is built around this page itself, unlike the pages that pass the inherited
     * controller.
     */
    public PreviewLocationCell createPreview(){
        return new PreviewLocationCell(this);
    }
}
