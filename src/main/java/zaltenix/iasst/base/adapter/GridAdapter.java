/*
 * Feeds a GridView from a single Renderer: the cell count is the renderer's getViewType(), and
 * each cell is created through BaseActivity.createView and filled by the renderer's bindView with
 * an ItemPosition holding its index. setup must run before setItemClickListener or
 * setLoadMoreListener, because both use gridView. Until setModel is called, getCount returns 0 and
 * no cell is built. Load-more calls the stored TaskScheduler once the grid comes to rest on its
 * last cell, and loadingFlag blocks a repeat for two seconds.
 */
package zaltenix.iasst.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.Timer;
import java.util.TimerTask;

import zaltenix.iasst.base.contract.Renderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ItemClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

public class GridAdapter extends BaseAdapter {
    public Renderer model;
    public GridView gridView;
    public int layoutId;
    /**
     * Stays -1 until setup; it is only passed on to BaseActivity.createView when a cell is
     * created.
     */
    public int columnCount = -1;

    public void setup(GridView gridView, int layoutId, int columnCount, View loadingView) {
        this.gridView = gridView;
        this.gridView.setAdapter(this);
        this.layoutId = layoutId;
        this.columnCount = columnCount;
        this.loadingView = loadingView;
    }

    public void setModel(Renderer tabItem) {
        model = tabItem;
    }


    @Override
    public int getCount() {
        // The renderer's getViewType() is used as the number of cells.
        return this.model == null ? 0 : this.model.getViewType();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Counts position-0 requests in a row, and any other position resets it to 0. For the requests
     * 0, 0, 0, 3 it reads 1, 2, 3, 0, so the second and third requests take the layout-only branch
     * when a view is passed in.
     */
    int consecutiveCount = 0;

    @Override
    public View getView(int i, View reusableView, ViewGroup viewGroup) {
        if (i == 0) {
            consecutiveCount += 1;
        } else {
            consecutiveCount = 0;
        }
        // From the second consecutive position-0 request on, only the layout params are set and
        // bindView is skipped, unless no view is given to reuse and a new one has to be bound.
        if(consecutiveCount>1 && reusableView != null)// position 0 requested again: only reset the layout, skip rebinding
        {
            reusableView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
        } else {
            if (reusableView == null) {
                reusableView = BaseActivity.createView(layoutId, this.columnCount);
            }

            // mode keeps its default of 0, and only the index is set for the renderer.
            ItemPosition p = new ItemPosition();
            p.index = i;
            this.model.bindView(reusableView, p);
            reusableView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
        }
        return reusableView;
    }
    public void reset() {
        // Zeroing the counter first makes the next position-0 request bind fully after
        // notifyDataSetChanged redraws the grid.
        this.consecutiveCount = 0;
        this.notifyDataSetChanged();
    }
    public void setItemClickListener(final Callback2<Integer> listener) {
        this.gridView.setOnItemClickListener(new ItemClickThrottle() {
            @Override
            public void onThrottledItemClick(View v, int position) {
                // The listener gets the raw grid position, with no header or footer adjustment.
                listener.onResult(position);
            }
        });
    }
    boolean loadingFlag = false;
    public View loadingView;

    public void setLoadMoreListener(final TaskScheduler callback) {
        // Kept in a field so that release can drop it.
        this.callback = callback;

        final GridAdapter adapter = this;
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleIndex;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with firstVisibleItem 8 and 4 visible cells this is 11, which
                // matches getCount() - 1 when there are 12 cells.
                this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState ==  SCROLL_STATE_IDLE //滚到底部
                        &&  this.lastVisibleIndex == adapter.getCount() - 1
                        && !loadingFlag)
                {
                    // The flag is set before onTick, so another idle event on the last cell within
                    // two seconds does nothing. The Timer clears it after 2000 ms whether or not
                    // loading has finished. In this class only release hides loadingView again.
                    loadingFlag = true;
                    if(loadingView!=null){loadingView.setVisibility(View.VISIBLE);}
                    callback.onTick();
                    TimerTask task = new TimerTask()
                    {
                        public void run()
                        {
                            loadingFlag = false;
                        }
                    };
                    // Each trigger creates a new Timer, and its task runs on that Timer's
                    // background thread, so loadingFlag is written off the UI thread.
                    Timer timer = new Timer();
                    timer.schedule(task, 2000);
                }
            }
        });
    }
    public void release() {
        // The scroll listener stays installed, and only the callback reference and the loading
        // view's visibility change.
        callback = null;
        if(loadingView!=null){loadingView.setVisibility(View.GONE);}
    }
    public TaskScheduler callback;
}
