/*
 * Supplies text preview cells for a SimpleFactory: createView delegates to buildSimple, so both
 * paths return a new PreviewTextCell, which is built with no page or controller.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.SimpleFactory;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.TextCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewTextCell;

public class MenuPage extends SimpleFactory {

    @Override
    public CellView createView() {
        return buildSimple();
    }

    public MenuPage(BaseFormPresenter parent) {
        super(parent);
    }

    @Override
    public TextCell buildSimple() {
        return new PreviewTextCell();
    }
}
