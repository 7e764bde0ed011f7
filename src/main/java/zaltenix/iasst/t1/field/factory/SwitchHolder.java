/*
 * Holder whose field view is a CreateTextCell, created during the ComponentHolder constructor via
 * createView.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CreateTextCell;

public class SwitchHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public SwitchHolder(BaseFormPresenter controller) {
        super(controller);
    }

    /**
     * Each call builds a new cell without the presenter.
     */
    public CreateTextCell newView() {
        return new CreateTextCell();
    }
}
