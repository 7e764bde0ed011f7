/*
 * Extends the create handling to the header's update buttons and adds a button that opens related
 * views in add mode. execute first loads the item buttons through the parent, then starts loading
 * related views for the template. The extra button is added only when that load reports
 * completion, and it shows a picker or the single related view.
 */
package zaltenix.iasst.t1.billing.action;

import java.util.List;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.RelateViewListController;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class UpdateActionController extends CreateActionController {

    public UpdateActionController(BaseFormPresenter controller, FormModel model, T1CollapsibleListView host) {
        super(controller, model, host);
    }

    @Override
    protected List<ActionItem> getItems() {
        return model.header.updateButtons;
    }

    @Override
    public String getTypeName() {
        return "TUpdate";
    }

    @Override
    public void execute() {
        super.execute();

        // Passing addMode true is what sets this apart from the view controller, which passes
        // false.
        final RelateViewListController relateController = new RelateViewListController(model.templateName, true, controller.getFormData());
        relateController.getRelateView(new TaskScheduler() {
            @Override
            public void onTick() {
                listView.addButton(StringResources.getString(R.string.create_relateview), new TaskScheduler() {
                    @Override
                    public void onTick() {
                        relateController.showRelateViews();
                    }
                });
            }
        });
    }
}
