package zaltenix.iasst.t1.billing.action;

import java.util.List;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

/**
 * View-mode action controller that takes its items from the header's approveButtons list instead of
 * showButtons.
 */
public class ViewItemsActionController extends ViewActionController {
    public ViewItemsActionController(BaseFormPresenter controller, FormModel model, T1CollapsibleListView host) {
        super(controller, model, host);
    }

    @Override
    protected List<ActionItem> getItems() {
        return model.header.approveButtons;
    }
}
