/*
 * Runs the search dialog: it holds a simple filter list and an advanced SearchController built
 * from the same form model, shows the simple view first, and on the search button hands the
 * current mode's filters to onResult before going back.
 */
package zaltenix.iasst.t1.b.k.search;

import android.view.View;

import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.Search.T1ListSearchView;

public class SearchDialogController extends BaseController<BaseModel, T1ListSearchView> {

    /**
     * May be null; it is only called with a non-null result.
     */
    public Callback2<JSONObject> onResult;

    SimpleFilterList filterList;
    SearchController advancedPanel;

    public SearchDialogController(FormModel formModel) {
        viewClass = T1ListSearchView.class;
        filterList = new SimpleFilterList(formModel);
        advancedPanel = new SearchController(formModel);
    }

    @Override
    public void initView() {
        view.setRightText(StringResources.getString(R.string.listview_search_search), new TaskScheduler() {
            @Override
            public void onTick() {

                // A condition keeps its typed text when its box loses focus, so the box is left
                // before the filters are read.
                View focused = view.getWindow().getDecorView().findFocus();
                if(focused!=null){
                    focused.clearFocus();
                }
                JSONObject result = collectJson();
                // A null result, from bad advanced grouping or no simple choice, skips the
                // callback, but the dialog still goes back.
                if(result!=null && onResult!=null){
                    onResult.onResult(result);
                }
                view.goBack();
            }
        });

        view.showContent();

        // Both views are attached before showSimpleView, so the simple view is the default.
        view.simpleView = filterList.getView();
        view.complexView = advancedPanel.getView();

        view.showSimpleView();
    }

    private JSONObject collectJson() {

        if(view.complexMode){
            return advancedPanel.buildFilterJson();
        }else{
            return filterList.toJson();
        }
    }
}
