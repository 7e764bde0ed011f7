/*
 * A grid version of the list page. items lives in ListBase and paging is driven by a GridAdapter
 * footer. The show methods toggle the grid and touch refreshLayout only when the loadMoreCallback
 * field is set.
 */
package zaltenix.iasst.base.list;

import android.view.View;
import android.widget.GridView;

import java.util.List;

import zaltenix.iasst.base.adapter.GridAdapter;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class GridListView<M extends Model> extends ListBase<M> {

    @Override
    public void onViewReady() {
        setContent(R.layout.view_listview, 1);
        gridView = (GridView) rootView.findViewWithTag("2200");
    }

    public View createGridView() {
        // Builds the same layout without making it the page content, for callers that embed the
        // grid.
        View view = buildView(R.layout.view_listview, 1);
        gridView = (GridView) view.findViewWithTag("2200");
        return view;
    }

    @Override
    public void showLoading() {
        super.showLoading();
        gridView.setVisibility(View.GONE);

        if (loadMoreCallback != null)
            refreshLayout.setEnabled(false);
    }

    @Override
    public void showNoResult() {
        super.showNoResult();
        gridView.setVisibility(View.GONE);

        if (loadMoreCallback != null)
            refreshLayout.setEnabled(false);
    }

    @Override
    public void showContent() {
        super.showContent();
        gridView.setVisibility(View.VISIBLE);

        if (loadMoreCallback != null)
            refreshLayout.setEnabled(true);
    }

    /**
     * newItems must not be null. The parameter shadows the loadMoreCallback field, so paging here
     * follows this call's argument. A page of fewer than 10 items, such as 7, ends paging, while
     * 10 or more keeps the listener.
     */
    @Override
    public void loadItems(List<M> newItems, TaskScheduler loadMoreCallback) {
        if (newItems.size() == 0 && items.size() == 0) {
            showNoResult();
            return;
        }

        items.addAll(newItems);
        showContent();

        if (loadMoreCallback != null) {
            if (newItems.size() < 10)
                footerHelper.release();
            else
                footerHelper.setLoadMoreListener(loadMoreCallback);
        }

        footerHelper.reset();
    }

    public GridView gridView;
    public View emptyView;

    public GridAdapter footerHelper = new GridAdapter();
}
