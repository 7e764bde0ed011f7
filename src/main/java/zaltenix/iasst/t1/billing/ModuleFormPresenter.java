/*
 * Form presenter for a module screen: it loads the bill through an approval bill loader and, once
 * the bill is open, puts a view-items action controller on the display controller.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.action.ViewItemsActionController;
import zaltenix.iasst.t1.model.approval2.ApproveBillLoader;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

/**
 * 模块中的表单
 */

public class ModuleFormPresenter extends BillOpenController {

    public ModuleFormPresenter(FormModel info, String itemType, String mode){
        super(info,itemType,mode);
        // Replaces the loader the parent constructor set, so every later load goes through
        // ApproveBillLoader with the same info, item type and mode.
        loader = new ApproveBillLoader(info,itemType, mode);
    }

    @Override
    protected void onBillOpened() {
        // Empty text with a null action clears the right-hand label. The new action controller
        // reuses the old one's owner and host, so it only changes which actions are offered.
        displayController.view.setRightText("", (TaskScheduler) null);

        //replace action controller
        displayController.loader = new ViewItemsActionController(displayController.loader.controller, model, (T1CollapsibleListView) displayController.loader.host);

    }
}
