/*
 * Check-style holder whose buildCheck and createView both return a new CheckBoxCell, so
 * CheckBoxCell must be assignable to SwitchCell for buildCheck to compile.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CheckBoxCell;
import zaltenix.iasst.t1.view.T1Module.create.SwitchCell;

public class GroupHolder extends CheckFactory {
    @Override
    public SwitchCell buildCheck() {
        return newView();
    }

    @Override
    public CellView createView() {
        return newView();
    }

    public GroupHolder(BaseFormPresenter controller) {
        super(controller);
    }

    /**
     * Each caller gets its own instance.
     */
    public CheckBoxCell newView() {
        return new CheckBoxCell();
    }
}
