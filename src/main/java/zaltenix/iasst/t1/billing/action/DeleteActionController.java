/*
 * Turns the header's dialog buttons into bottom-bar buttons. Every tap posts the bill with the
 * item's id, with no dialog branch, and getTypeName keeps the base null.
 */
package zaltenix.iasst.t1.billing.action;

import android.support.annotation.NonNull;

import java.util.List;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class DeleteActionController extends AbstractActionController {

    public DeleteActionController(BaseFormPresenter controller, FormModel model, T1CollapsibleListView host) {
        super(controller, model, host);
    }

    @Override
    protected List<ActionItem> getItems() {
        // The base layout filtering and permission-mark checks still apply to these items.
        return model.header.dialogButtons;
    }

    @Override
    public void execute() {
        loadItems(new Callback2<ActionItem>() {
            @Override
            public void onResult(@NonNull ActionItem data) {
                controller.postBill(data.id);
            }
        });
    }
}
