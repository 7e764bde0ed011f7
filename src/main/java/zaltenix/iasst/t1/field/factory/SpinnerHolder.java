/*
 * Holder whose field view is a LinkCell built with the presenter through createView.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.LinkCell;

public class SpinnerHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public SpinnerHolder(BaseFormPresenter controller) {
        super(controller);
    }

    /**
     * controller is assigned by the base constructor before this runs.
     */
    public LinkCell newView() {
        return new LinkCell(controller);
    }
}
