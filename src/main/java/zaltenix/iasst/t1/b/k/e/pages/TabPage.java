/*
 * Supplies check box preview cells for a GroupHolder: buildCheck, createView and newView all
 * return a new PreviewCheckBoxCell from createPreview.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.GroupHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CheckBoxCell;
import zaltenix.iasst.t1.view.T1Module.create.SwitchCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewCheckBoxCell;

public class TabPage extends GroupHolder {

    /**
     * The same cell is returned both as a SwitchCell and as a CheckBoxCell, so PreviewCheckBoxCell
     * must be assignable to both types.
     */
    @Override
    public SwitchCell buildCheck() {
        return createPreview();
    }

    @Override
    public CellView createView() {
        return createPreview();
    }

    @Override
    public CheckBoxCell newView() {
        return createPreview();
    }

    public TabPage(BaseFormPresenter parent) {
        super(parent);
    }

    public PreviewCheckBoxCell createPreview(){
        return new PreviewCheckBoxCell();
    }
}
