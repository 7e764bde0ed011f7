/*
 * Holder whose field view is a LookupListCell built with the presenter through createView.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.LookupListCell;

public class PhotoHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public PhotoHolder(BaseFormPresenter controller) {
        super(controller);
    }

    /**
     * controller is set by the base constructor before this is called.
     */
    public LookupListCell newView() {
        return new LookupListCell(controller);
    }
}
