/*
 * Supplies a plain text cell: createView delegates to buildSimple, which returns a new TextCell on
 * each call.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.TextCell;

public class SimpleFactory extends ComponentHolder {
    @Override
    public CellView createView() {
        return buildSimple();
    }

    public SimpleFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public TextCell buildSimple() {
        return new TextCell();
    }
}
