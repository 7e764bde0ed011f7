package zaltenix.iasst.t1.billing;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemListModel;
import zaltenix.iasst.t1.model.approval2.StyleModel;
import zaltenix.iasst.t1.model.approval2.StyleSheet;
import zaltenix.iasst.t1.view.T1Module.T1ListView;
import zaltenix.iasst.t1.view.T1Module.T1StyledListView;

/**
 * List controller that loads row styles after each refresh and redraws when they arrive.
 */
public class StyledListController extends ListController {

    public StyledListController(String itemType, FormModel header) {
        super(itemType, header);
        viewClass = T1StyledListView.class;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        // Replaces the model the base onViewReady set up, so this must run after it.
        model = new StyleModel(config, openedView);
        ((ItemListModel)model).httpHandler = openedView;
    }

    @Override
    public void syncViews() {
        // Rows are drawn first with no styles; the rows are redrawn once the styles of the
        // loaded items have arrived.
        super.syncViews();

        ((StyleModel)model).loadStyles(items, new TaskScheduler() {
            @Override
            public void onTick() {
                ((T1ListView)openedView).adapterHelper.refresh();
            }
        });
    }

    public StyleSheet getListModel() {
        return ((StyleModel)model).styleSheet;
    }
}
