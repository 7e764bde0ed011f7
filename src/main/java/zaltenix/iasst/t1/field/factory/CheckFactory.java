/*
 * Supplies the check field's cell: createView delegates to buildCheck, which returns a new
 * SwitchCell on each call.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.SwitchCell;

public class CheckFactory extends ComponentHolder {
    @Override
    public CellView createView() {
        return buildCheck();
    }

    public CheckFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public SwitchCell buildCheck() {
        return new SwitchCell();
    }
}
