/*
 * Joins ListPresenter to a LoadMoreListAdapter by making the presenter the adapter's only item
 * source. The row count is the opened view's item list size, and the opened view creates and binds
 * every row. Each loaded page held in items is appended to that list by appendPage. appendPage
 * also chooses between the no-result and content states and decides whether load-more stays
 * attached.
 */
package zaltenix.iasst.base.presenter;

import android.view.View;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.contract.ItemAdapter;
import zaltenix.iasst.base.contract.ListModel;
import zaltenix.iasst.base.contract.Model;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ListViewPage;
import zaltenix.iasst.common.TaskScheduler;

/**
 * Presenter that also acts as the single renderer for a LoadMoreListAdapter, taking rows from
 * openedView.getItems().
 */
public class AdapterPresenter<LM extends ListModel<M>, V extends ItemAdapter<M>, M extends Model> extends ListPresenter<LM, V, M> implements ViewRenderer {
    public LoadMoreListAdapter adapter = new LoadMoreListAdapter();

    @Override
    public void onViewReady() {
        super.onViewReady();
        this.adapter.setItemSource(this);
        if (this.openedView instanceof ListViewPage) {
            ListViewPage page = (ListViewPage) this.openedView;
            try {
                this.adapter.attach(page.listView);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void syncViews() {
        // No scheduler is passed, so an existing load-more callback is kept unless this page is
        // short or the list is empty.
        this.appendPage(null);
    }

    public void appendPage(final TaskScheduler scheduler) {
        if (!(this.openedView instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) this.openedView;
        // The no-result state is shown only when both the new page and the rows already shown are
        // empty.
        if (this.items.size() == 0 && this.openedView.getItems().size() == 0) {
            this.adapter.detachLoadMore();
            ((BaseActivity) activity).showNoResult();
        } else {
            for (M item : this.items) {
                this.openedView.getItems().add(item);
            }
            ((BaseActivity) activity).showContent();
            // A page of fewer than 10 items counts as the last one: a page of 7 removes the
            // loading footer, while a page of 10 keeps it.
            if (this.items.size() < 10) {
                this.adapter.detachLoadMore();
            } else {
                if (scheduler != null) {
                    this.adapter.setLoadMoreCallback(scheduler);
                }
            }
            this.adapter.refresh();
        }
    }

    @Override
    public View getItemView() {
        return this.openedView.getItemView();
    }
    @SuppressWarnings("unchecked")
    @Override
    public void bindItem(View view, ItemPosition p) {
        // p.index indexes the opened view's list directly, matching getViewType's count.
        this.openedView.bindItem(view, (M) this.openedView.getItems().get(p.index));
    }
    @SuppressWarnings("unchecked")
    @Override
    public int getItemHeight(ItemPosition p) {
        // 0: each row is measured with WRAP_CONTENT.
        return 0;
    }
    @Override
    public int getViewType() {
        return this.openedView.getItems().size();
    }
}
