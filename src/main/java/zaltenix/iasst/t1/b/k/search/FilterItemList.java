/*
 * Keeps the ordered advanced-search rows and a SearchListPanel in step, wiring each row's
 * callbacks to the SearchController that supplies fields and operators. Each add or remove is
 * applied to the items list and the panel at the same position, then reindex makes each row's
 * index equal its position again. toJson turns the rows into groups and relies on isValid having
 * passed.
 */
package zaltenix.iasst.t1.b.k.search;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.view.T1Module.Search.SearchListPanel;

public class FilterItemList {

    List<FilterItem> items = new ArrayList<FilterItem>();
    SearchListPanel listView;
    SearchController owner;

    public FilterItemList(SearchController owner) {
        listView = new SearchListPanel();
        this.owner = owner;
        installListeners();
    }

    private void installListeners(){
        // Each field the user picks is appended as a new row; items.size() is read before the add,
        // so it is that row's position.
        listView.callback = new TaskScheduler() {
            @Override
            public void onTick() {
                owner.loadItems(new Callback2<List<FormField>>() {
                    @Override
                    public void onResult(@NonNull List<FormField> result) {
                        for(FormField item: result){
                            FilterItem filterItem = createItem(item,items.size());
                            items.add(filterItem);
                            listView.addAdapter(filterItem);
                        }
                        listView.refresh();
                    }
                });
            }
        };

    }

    private FilterItem createItem(FormField item,int index){
        final FilterItem filterItem = new FilterItem(item,index);
        filterItem.onChooseRequested = new TaskScheduler() {
            @Override
            public void onTick() {
                // The picked operator goes to this row only, then the panel refreshes to show it.
                owner.loadDetail(new Callback2<OptionItem>() {
                    @Override
                    public void onResult(@NonNull OptionItem result) {
                        filterItem.setOperator(result);
                        listView.refresh();
                    }
                });
            }
        };

        filterItem.onRemove = new TaskScheduler() {
            @Override
            public void onTick() {
                // index is an int, so this removes by position and must be current; for example
                // removing 1 of [0,1,2] leaves two rows that reindex numbers 0 and 1.
                items.remove(filterItem.index);
                listView.removeItem(filterItem.index);
                reindex();
                listView.refresh();
            }
        };

        filterItem.onInsert = new TaskScheduler() {
            @Override
            public void onTick() {
                owner.loadItems(new Callback2<List<FormField>>() {
                    @Override
                    public void onResult(@NonNull List<FormField> result) {

                        // New rows go right after this one in picked order: from index 2, two
                        // fields land at 3 and 4, and a row that sat at 3 moves to 5, keeping
                        // index 3 until reindex.
                        int i = filterItem.index;

                        for(FormField item: result){
                            FilterItem newItem = createItem(item,++i);
                            items.add(i,newItem);
                            listView.addAdapterAt(newItem,i);
                        }
                        reindex();
                        listView.refresh();
                    }
                });
            }
        };

        return filterItem;
    }

    private void reindex(){
        for(int i = 0;i<items.size();i++){
            FilterItem filterItem = items.get(i);
            filterItem.index = i;
        }
    }

    public View getView() {
        return listView.rootView;
    }

    /**
     * A showLeft row starts a new group and its isOr sets the logic, every row joins the current
     * group, and a showRight row emits logic and flds. Example: A(left), B, C(right), D(left,
     * right) gives [A,B,C] with A's logic, then [D]. Without isValid first, a first row lacking
     * showLeft leaves group null here.
     */
    public JSONObject toJson(JSONObject searchFilters) {
        JSONArray filterItems = new JSONArray();
        JSONArray group = null;
        String logic = "and";
        for(FilterItem filterItem: items){

            if (filterItem.showLeft){
                group = new JSONArray();
                logic = filterItem.isOr?"or":"and";
            }

            group.put(filterItem.toJson());

            if (filterItem.showRight){
                JSONObject groupItem = new JSONObject();
                try {
                    groupItem.put("logic", logic);
                    groupItem.put("flds", group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                filterItems.put(groupItem);
            }
        }

        try {
            searchFilters.put("filterItems", filterItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchFilters;
    }

    /**
     * Marks must pair up: the first row opens, the last closes, and each row closes exactly when
     * the next one opens; an empty list is valid. Example: A(left), B(right) passes, but A(left,
     * right), B(right) fails since B does not open.
     */
    public Boolean isValid(){
        Boolean isValid = true;
        for(int i=0;i<items.size();i++){
            FilterItem filterItem = items.get(i);
            if(i==0 && !filterItem.showLeft){
                isValid = false;
                break;
            }
            if(i==items.size()-1 && !filterItem.showRight){
                isValid = false;
                break;
            }
            if(i+1<items.size() && filterItem.showRight != items.get(i+1).showLeft){
                isValid = false;
                break;
            }
            isValid = true;
        }
        return isValid;
    }
}
