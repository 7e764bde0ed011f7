/*
 * Holder whose field view is a PhoneCell, created during the ComponentHolder constructor via
 * createView.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.PhoneCell;

public class CameraHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public CameraHolder(BaseFormPresenter controller) {
        super(controller);
    }

    /**
     * Returns a new PhoneCell per call; the base class keeps the one made at construction.
     */
    public PhoneCell newView() {
        return new PhoneCell();
    }
}
