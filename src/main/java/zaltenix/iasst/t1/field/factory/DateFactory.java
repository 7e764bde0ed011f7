/*
 * Supplies the date field's cell: createView delegates to buildDate, which returns a new DateCell
 * on each call.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.DateCell;

public class DateFactory extends ComponentHolder {
    @Override
    public CellView createView() {
        return buildDate();
    }

    public DateFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public DateCell buildDate() {
        return new DateCell();
    }
}
