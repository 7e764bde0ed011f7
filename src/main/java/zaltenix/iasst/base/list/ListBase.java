/*
 * Base list page that owns the items list and the refresh and paging fields, and implements
 * ItemAdapter on top of them. The Object-taking methods cast to M without a check and delegate to
 * the typed ones. loadItems, bindModel, onItemLoaded and reset are empty hooks for subclasses to
 * fill.
 */
package zaltenix.iasst.base.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.contract.ItemAdapter;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.TaskScheduler;

public class ListBase<M extends Model> extends BaseActivity implements ItemAdapter<M> {

    public List<M> items = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public TaskScheduler loadMoreCallback;

    public int indexOfObject(Object item) {
        // indexOf returns 0 for any item in this class, so this does too unless a subclass
        // overrides indexOf.
        return indexOf((M) item);
    }

    @Override
    public void bindItem(View convertView, M item) {
        bindModel(convertView, (M) item);
    }

    public void addObject(Object item) {
        addItem((M) item);
    }

    public void SyncList(List<M> result) {
        // A sync is a load with no paging callback, so the paging settings are left as they are.
        loadItems(result, null);
    }

    public void loadItems(List<M> newItems, TaskScheduler loadMoreCallback){
    }

    public void onItemLoaded(M item){
    }

    public int getCount(){
        return items.size();
    }

    @Override
    public View getItemView() {
        return null;
    }

    public void bindModel(View convertView, M item) {
    }

    public int indexOf(M item) {
        return 0;
    }

    public void addItem(M item){
        items.add(item);
    }

    @Override
    public void removeItem(M item) {
        // Removes the first element equal to item by equals; nothing changes if there is none.
        items.remove(item);
    }

    /**
     * Clears what the view keeps of earlier pages; ListPresenter calls it before a first page.
     */
    public void reset() {
    }

    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    @Override
    public List<M> getItems() {
        // Returns the list itself, so changes made by the caller change items.
        return items;
    }

    private Map<BaseModel, Boolean> modelFlags = new HashMap<>();
    private Map<Object, Object> extras = new HashMap<>();
}
