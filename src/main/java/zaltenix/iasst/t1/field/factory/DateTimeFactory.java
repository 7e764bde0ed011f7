/*
 * Supplies the date-time field's cell: createView delegates to buildDateTime, which returns a new
 * DateTimeCell on each call.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.DateTimeCell;

public class DateTimeFactory extends ComponentHolder {
    @Override
    public CellView createView() {
        return buildDateTime();
    }

    public DateTimeFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public DateTimeCell buildDateTime() {
        return new DateTimeCell();
    }
}
