/*
 * Extends the create handling to the header's show buttons and adds a button for browsing related
 * views, with add mode off. execute loads the item buttons through the parent before it starts
 * loading related views. The extra button appears only when that load reports completion.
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

public class ViewActionController extends CreateActionController {

    public ViewActionController(BaseFormPresenter controller, FormModel model, T1CollapsibleListView host) {
        super(controller, model, host);
    }

    @Override
    protected List<ActionItem> getItems() {
        return model.header.showButtons;
    }

    @Override
    public String getTypeName() {
        return "TView";
    }

    @Override
    public void execute() {
        super.execute();

        final RelateViewListController relateController = new RelateViewListController(model.templateName, false, controller.getFormData());
        relateController.getRelateView(new TaskScheduler() {
            @Override
            public void onTick() {
                // Unlike the item buttons, this button is not guarded by the one-shot loaded flag,
                // so each execute call whose load completes adds another one.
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
