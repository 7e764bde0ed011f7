/*
 * Supplies switch preview cells for a CheckFactory: buildCheck and createView both call
 * createPreview, which returns a new PreviewSwitchCell each time, and DetailPage inherits this
 * behaviour.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.CheckFactory;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.SwitchCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewSwitchCell;

public class PlainListPage extends CheckFactory  {
    @Override
    public SwitchCell buildCheck() {
        return createPreview();
    }

    @Override
    public CellView createView() {
        return createPreview();
    }

    public PlainListPage(BaseFormPresenter parent) {
        super(parent);
    }

    public PreviewSwitchCell createPreview(){
        return new PreviewSwitchCell();
    }
}
