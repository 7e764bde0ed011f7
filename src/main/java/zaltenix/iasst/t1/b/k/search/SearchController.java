/*
 * Backs the search box with a simple tab from SortPresenter, shown first, and a complex tab from
 * FilterItemList, both fed by one SearchFilters model. The list calls back into loadItems and
 * loadDetail for fields and operators, and buildFilterJson merges both tabs into one object.
 */
package zaltenix.iasst.t1.b.k.search;

import android.view.View;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.i.search.SearchFilters;
import zaltenix.iasst.t1.view.T1Module.Search.SearchCheckListPanel;
import zaltenix.iasst.t1.view.T1Module.Search.SearchModeSwitch;
import zaltenix.iasst.t1.view.T1Module.Search.SearchTypeFilter;

/**
 * 搜索框
 */
public class SearchController {

    SearchFilters searchModel;
    SearchModeSwitch searchView;
    SortPresenter itemsHolder;
    FilterItemList itemsController;
    /**
     * Created on first request and reused afterwards, so each is built from the model's lists as
     * they were then.
     */
    SearchCheckListPanel filterLoader;
    SearchTypeFilter detailLoader;

    public SearchController( FormModel formModel) {
        // searchModel is set before the panels are built, since the loaders read it.
        searchModel = new SearchFilters(formModel);
        searchView = new SearchModeSwitch();
        itemsHolder = new SortPresenter(this);
        itemsController = new FilterItemList(this);
        searchView.simpleContent = itemsHolder.getView();
        searchView.complexContent = itemsController.getView();
        searchView.showSimpleTab();
    }

    public View getView() {
        return searchView.rootView;
    }

    /**
     * 加载搜索项
     */
    public void loadItems(final Callback2<List<FormField>> listener){
        if (filterLoader == null){
            filterLoader = new SearchCheckListPanel(searchModel.filterFields);
        }
        filterLoader.show(listener);
    }

    /**
     * 加载比较运算符
     */
    public void loadDetail(final Callback2<OptionItem> listener){
        if (detailLoader == null){
            detailLoader = new SearchTypeFilter(searchModel.operators);
        }
        detailLoader.setListener(listener);
    }

    public JSONObject buildFilterJson(){
        // Bad grouping shows a toast and returns null, which the dialog treats as no result;
        // FilterItemList.toJson needs this check.
        if (!isValid()){
            ToastUtil.showToast(StringResources.getString(R.string.msg_search_filtererr));
            return null;
        }

        JSONObject searchFilters = new JSONObject();

        try {
            searchFilters.put("id", "");
            searchFilters.put("title", "高级搜索");
            searchFilters.put("logic", "and");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both panels add to the same object, SortPresenter first, then FilterItemList adds
        // filterItems.
        searchFilters = itemsHolder.toJson(searchFilters);
        searchFilters = itemsController.toJson(searchFilters);

        return searchFilters;
    }

    private Boolean isValid(){
        return itemsController.isValid();
    }

}
