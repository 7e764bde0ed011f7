/*
 * Supplies the drop-down field's cell: createView delegates to buildDropDown, which returns a new
 * OptionCell on each call.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.OptionCell;

public class DropDownFactory extends ComponentHolder {
    @Override
    public CellView createView() {
        return buildDropDown();
    }

    public DropDownFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public OptionCell buildDropDown() {
        return new OptionCell();
    }
}
