/*
 * A ListView page whose rows come from a LoadMoreListAdapter. onViewReady, or createListView when
 * the view is embedded elsewhere, inflates the list layout and attaches the adapter. loadItems
 * then turns each model into a renderer through createRenderer, appends it, sets up paging and
 * refreshes. setRefreshCallback adds pull-to-refresh, and rootView must exist before it is called.
 */
package zaltenix.iasst.base.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class ListViewPage<M extends Model> extends ListBase<M> {
    public ListView listView;
    public LoadMoreListAdapter adapterHelper = new LoadMoreListAdapter();


    @Override
    public void onViewReady() {
        setContent(R.layout.view_listview, 0);
        listView = (ListView) rootView.findViewWithTag("2200");
        adapterHelper.attach(listView);
    }

    public View createListView() {
        View view = buildView(R.layout.view_listview, 0);
        listView = (ListView) view.findViewWithTag("2200");
        adapterHelper.attach(listView);
        return view;
    }

    public void setRefreshCallback(final TaskScheduler callback) {
        loadMoreCallback = callback;

        // refreshLayout is set only here, which is why the show methods touch it only when
        // loadMoreCallback is set.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewWithTag("2210");
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped before the callback runs, not when its data arrives.
                refreshLayout.setRefreshing(false);

                if (callback != null)
                    callback.onTick();
            }
        });
    }

    @Override
    public void showLoading() {
        super.showLoading();
        listView.setVisibility(View.GONE);

        if (loadMoreCallback != null)
            refreshLayout.setEnabled(false);
    }

    @Override
    public void showNoResult() {
        super.showNoResult();
        listView.setVisibility(View.GONE);

        if (loadMoreCallback != null)
            refreshLayout.setEnabled(false);
    }

    @Override
    public void showContent() {
        super.showContent();
        listView.setVisibility(View.VISIBLE);

        if (loadMoreCallback != null)
            refreshLayout.setEnabled(true);
    }

    public ViewRenderer createRenderer(M item) throws Exception {
        // Subclasses must override this; otherwise loadItems adds no rows.
        throw new Exception("没有实现方法");
    }

    @Override
    public void onItemLoaded(M item) {
    }

    @Override
    public void reset() {
        // Only the adapter's rows are cleared; items keeps its entries.
        adapterHelper.clearItems();
    }

    /**
     * An item was changed elsewhere; subclasses redraw what shows it.
     */
    public void setModel(M model) {
    }

    @Override
    public void SyncList(List<M> result) {
        loadItems(result, null);
    }

    @Override
    public void loadItems(List<M> list, TaskScheduler loadMoreCallback) {
        if (list == null) {
            showNoResult();
            return;
        }
        // The adapter's count is used, so an empty later page keeps the rows already shown.
        if (list.size() == 0 && adapterHelper.getCount() == 0) {
            showNoResult();
            return;
        }

        showContent();

        // createRenderer throws in this class, so any failure stops the loop quietly. An item is
        // added to items only once its renderer is in the adapter, so the two stay in step.
        try {
            for (M item : list) {
                ViewRenderer renderer = createRenderer(item);
                adapterHelper.addItem(renderer);
                items.add(item);
            }
        } catch (Exception e) {
        }

        if (loadMoreCallback != null) {
            // The parameter shadows the field. A page of fewer than 10 items, such as 4, is taken
            // as the last one and detaches load-more.
            if (list.size() < 10)
                adapterHelper.detachLoadMore();
            else
                adapterHelper.setLoadMoreCallback(loadMoreCallback);
        }

        adapterHelper.refresh();
    }
}
