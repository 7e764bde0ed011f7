/*
 * Supplies the time field's cell: createView delegates to buildTime, which returns a new TimeCell
 * on each call.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.TimeCell;

public class TimeFactory extends ComponentHolder {
    @Override
    public CellView createView() {
        return buildTime();
    }

    public TimeFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public TimeCell buildTime() {
        return new TimeCell();
    }
}
