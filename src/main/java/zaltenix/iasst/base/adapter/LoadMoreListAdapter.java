/*
 * Adapts a ListView from one of two sources. If itemSource is set, that one renderer serves every
 * row and its getViewType() is the count; otherwise each entry of items renders its own row.
 * attach must run first: it adds a 1dp footer, removes dividers and installs the adapter. Callers
 * change items, then call refresh. Load-more works as follows: setLoadMoreCallback adds a loading
 * footer and a scroll listener, loadMore calls onTick at most once per two seconds, refresh also
 * calls it when the list is too short to scroll, and detachLoadMore removes all of it.
 */
package zaltenix.iasst.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.ItemClickThrottle;
import zaltenix.iasst.base.async.MainThreadTask;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class LoadMoreListAdapter extends BaseAdapter {
    TaskScheduler loadMoreCallback;
    public ViewRenderer itemSource;
    public ListView listView;
    public List<ViewRenderer> items = new ArrayList<>();
    /**
     * Blocks repeat loadMore calls until the 2000 ms task or detachLoadMore clears it.
     */
    boolean loadingFlag = false;

    View loadingView;


    public void attach(ListView listView) {
        // The footer is added before setAdapter; on older Android versions footers could only be
        // added before an adapter was set.
        View v = new View(AppContext.context);
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DpUtil.dpToPx(1.0f));
        v.setLayoutParams(p);
        listView.addFooterView(v);
        listView.setDivider(null);
        this.listView = listView;
        this.listView.setAdapter(this);
    }

    public void setItemSource(ViewRenderer s) {
        itemSource = s;
    }

    @Override
    public View getView(int i, View reusableView, ViewGroup viewGroup) {
        // With itemSource set, every position returns the same renderer; with the list, an index
        // at or past its size returns null.
        ViewRenderer item = this.getItemAt(i);
        // Height is decided only when a view is created: a positive getItemHeight gives a fixed
        // pixel height, and 0 or less gives WRAP_CONTENT. Recycled views keep those params, and
        // every call rebinds.
        if (reusableView == null) {
            reusableView = item.getItemView();
            ItemPosition p = new ItemPosition();
            p.mode = 0;
            p.index = i;
            int itemHeight = item.getItemHeight(p);
            if (itemHeight > 0) {
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        itemHeight);
                reusableView.setLayoutParams(param);
            } else {
                reusableView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }
        ItemPosition p = new ItemPosition();
        p.index = i;
        item.bindItem(reusableView, p);
        return reusableView;
    }

    ViewRenderer getItemAt(int i) {
        if (itemSource == null) {
            if (this.items.size() <= i) {
                return null;
            } else {
                return this.items.get(i);
            }
        } else {
            return this.itemSource;
        }
    }

    @Override
    public int getCount() {
        // itemSource takes precedence over items whenever it is set.
        return itemSource != null ? this.itemSource.getViewType() : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // A fresh Object is returned rather than the row's renderer.
        return new Object();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void addItem(ViewRenderer item) {
        this.items.add(item);
    }


    public void insertItem(ViewRenderer item, int index) {
        this.items.add(index, item);
    }

    public void removeItem(int index) {
        this.items.remove(index);
    }

    public void clearItems() {
        this.items.clear();
    }

    public void refresh() {
        this.notifyDataSetChanged();

        // An empty list removes the loading footer, scroll listener and callback, so the check
        // below is skipped.
        if (getCount() == 0) {
            detachLoadMore();
        }

        if (loadMoreCallback != null) {
            new MainThreadTask() {
                @Override
                public void run() {
                    // 布局完毕后，判断能不能向下滑动
                    // 不能向下滑动，则再次请求数据
                    int height = listView.getHeight();
                    // A positive direction asks whether the list can scroll further down. If it
                    // can't, for example because the rows are shorter than the view, another page
                    // is requested, still subject to loadingFlag.
                    boolean can = listView.canScrollVertically(height);
                    if (!can) {
                        loadMore();
                    }
                }
            }.schedule(500, false);
        }
    }

    public void fitHeight() {
        ViewGroup.LayoutParams param = this.listView.getLayoutParams();
        // Sets the list to the sum of its rows so that it shows everything without scrolling
        // itself, which is why the scrollbar is turned off.
        param.height = computeListHeight();
        ListView list = this.listView;
        list.setLayoutParams(param);
        list.setVerticalScrollBarEnabled(false);
    }

    int computeListHeight() {
        final int count = this.getCount();
        int totalHeight = 0;
        // Each row adds its fixed height, or else the height of a newly bound view measured with
        // unspecified size. For example, rows of 50, measured 80 and 50 with a divider of 2 give
        // 180 + 2 * 2 = 184.
        for (int i = 0; i < count; i++) {
            ViewRenderer item = this.getItemAt(i);
            ItemPosition p = new ItemPosition();
            p.mode = 0;
            p.index = i;
            int h = item.getItemHeight(p);
            if (h > 0) {
                totalHeight += h;
            } else {
                // Passing null makes getView create a new view rather than reuse one on screen.
                View listItem = this.getView(i, null, this.listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        return totalHeight + (this.listView.getDividerHeight() * (count - 1));
    }

    public void setItemClickListener(final Callback2<Integer> listener) {
        this.listView.setOnItemClickListener(new ItemClickThrottle() {
            @Override
            public void onThrottledItemClick(View v, int position) {
                if (listView.getHeaderViewsCount() > 0) {
                    // One is subtracted if there are any headers at all, whatever their number.
                    position = position - 1;
                }
                int count = itemSource != null ? itemSource.getViewType() - 1 : items.size() - 1;
                // Clicks past the last data row, such as on the footers, are dropped. With 5 rows
                // and a header, a click at 6 becomes 5, which is more than 4 and so is ignored.
                if (position <= count) {
                    listener.onResult(position);
                }
            }
        });
    }

    public void setLoadMoreCallback(TaskScheduler callback) {
        this.loadMoreCallback = callback;

        // The footer is created only once; later calls keep it but still replace the scroll
        // listener.
        if (loadingView == null) {
            loadingView = AppContext.inflateView(R.layout.view_listview_moreloading);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    DpUtil.dpToPx(40.0f));
            this.loadingView.setLayoutParams(p);
            this.listView.addFooterView(this.loadingView);
        }
        final LoadMoreListAdapter adapter = this;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisiblePosition;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int headerCount = listView.getHeaderViewsCount();
                int footerCount = listView.getFooterViewsCount();
                // Converts the position to a data-row index. With firstVisibleItem 0, 10 visible,
                // 1 header and 2 footers (the spacer and the loading view), this is 9 - 3 = 6,
                // which triggers when getCount() is 7.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1 - headerCount - footerCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisiblePosition == adapter.getCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    void loadMore() {
        if (loadMoreCallback != null && !loadingFlag) {
            loadingFlag = true;
            loadMoreCallback.onTick();
            // A new scheduler clears the flag after 2000 ms, so loading is only throttled and
            // never waits for the data to arrive.
            new TaskScheduler() {
                @Override
                public void onTick() {
                    loadingFlag = false;
                }
            }.schedule(2000, false);
        }
    }

    public void detachLoadMore() {
        // The 1dp spacer footer stays. loadingView is nulled so that a later setLoadMoreCallback
        // inflates and adds a new footer.
        loadingFlag = false;
        this.listView.setOnScrollListener(null);
        this.listView.removeFooterView(this.loadingView);
        this.loadingView = null;
        this.loadMoreCallback = null;
    }

}
