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
    public void bindView() {
        super.bindView();

        // Replaces the model the base bindView set up, so this must run after super.bindView.
        model = new StyleModel(config, view);
        ((ItemListModel)model).httpHandler = view;
    }

    @Override
    public void refreshList() {
        // Rows are drawn first with no styles; the panel is redrawn once the styles named by
        // styleNames have loaded.
        super.refreshList();

        ((StyleModel)model).loadStyles(styleNames, new TaskScheduler() {
            @Override
            public void onTick() {
                ((T1ListView)view).listPanel.refresh();
            }
        });
    }

    public StyleSheet getListModel() {
        return ((StyleModel)model).styleSheet;
    }
}
