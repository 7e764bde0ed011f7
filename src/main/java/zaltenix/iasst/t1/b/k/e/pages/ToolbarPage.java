/*
 * Supplies single-choice preview cells for an AttachmentHolder: createView forwards to newView,
 * which builds a new PreviewSingleChoiceCell with no arguments on every call.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.AttachmentHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.SingleChoiceCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewSingleChoiceCell;

public class ToolbarPage extends AttachmentHolder{

    @Override
    public CellView createView() {
        return newView();
    }

    public ToolbarPage(BaseFormPresenter parent) {
        super(parent);
    }

    @Override
    public SingleChoiceCell newView() {
        // Change the cell here only; createView follows it.
        return new PreviewSingleChoiceCell();
    }
}
