/*
 * Holder whose field view is a MultiLookupCell, created during the ComponentHolder constructor via
 * createView.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.MultiLookupCell;

public class CheckHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public CheckHolder(BaseFormPresenter controller) {
        super(controller);
    }

    /**
     * Builds a fresh cell each time; only the constructor-time instance is stored in view.
     */
    public MultiLookupCell newView() {
        return new MultiLookupCell();
    }
}
