/*
 * Turns the header's create buttons into bottom-bar buttons for a form presenter. Tapping a dialog
 * item opens a flow through ButtonDialogUtil, and any other item posts the bill with the item's
 * id. The update and view subclasses reuse this tap handling with their own item lists.
 */
package zaltenix.iasst.t1.billing.action;

import android.support.annotation.NonNull;

import java.util.List;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ButtonDialogUtil;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class CreateActionController extends AbstractActionController {

    public CreateActionController(BaseFormPresenter controller, FormModel model, T1CollapsibleListView host) {
        super(controller, model, host);
    }

    @Override
    public void execute() {
        loadItems(new Callback2<ActionItem>() {
            @Override
            public void onResult(@NonNull ActionItem data) {
                if (data.dialog) {
                    ButtonDialogUtil.launchFlow(controller, data);
                } else
                    controller.postBill(data.id);
            }
        });
    }

    @Override
    protected List<ActionItem> getItems() {
        return model.header.createButtons;
    }

    @Override
    public String getTypeName() {
        // Type name reported for create mode; the base class returns null.
        return "TCreate";
    }
}
