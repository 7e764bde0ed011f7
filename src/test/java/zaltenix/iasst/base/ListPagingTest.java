package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.screen;
import static zaltenix.iasst.TestSupport.waitFor;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.FramePage;
import zaltenix.iasst.base.list.SearchBar;
import zaltenix.iasst.base.log.LogEntry;
import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.base.presenter.ListPresenter;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.T1Host;
import zaltenix.iasst.t1.ui.SettingsItemView;

/** A list screen paged by its presenter: full pages keep load-more on, the end of the list asks the next, a short page ends it. */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {
    /** 25 rows, served ten at a time. */
    public static class Pages extends BaseListModel<LogEntry, ResponseData> {
        final List<Integer> asked = new ArrayList<>();
        int next;

        @Override
        public Cancelable fetchList(Callback2<List<LogEntry>> callback) {
            asked.add(next);
            List<LogEntry> page = new ArrayList<>();
            for (; page.size() < 10 && next < 25; next++) page.add(new LogEntry(new File("row" + next)));
            callback.onResult(page);
            return null;
        }

        @Override
        public void reset() {
            next = 0;
        }
    }

    /** A paged list screen as the app's list screens are made; its frame's menu item reloads the list. */
    public static class Rows extends FramePage<LogEntry> {
        @Override
        protected SearchBar createFrame() {
            return new SettingsItemView();
        }

        @Override
        public void SyncList(List<LogEntry> result) {
            loadItems(result, loadMoreCallback);
        }

        @Override
        public ViewRenderer createRenderer(final LogEntry item) {
            return new ViewRenderer() {
                public int getViewType() {
                    return 1;
                }

                public View getItemView() {
                    return createView(R.layout.cells_base, 0);
                }

                public void bindItem(View view, ItemPosition position) {
                    ((TextView) view.findViewById(R.id.cell_simple_label)).setText(item.file.getName());
                }

                public int getItemHeight(ItemPosition position) {
                    return 0;
                }
            };
        }
    }

    public static class RowsPresenter extends ListPresenter<Pages, Rows, LogEntry> {
        RowsPresenter() {
            model = new Pages();
            viewClass = Rows.class;
        }

        @Override
        public void onViewReady() {
            super.onViewReady();
            view3.setRefreshCallback(new TaskScheduler() {
                @Override
                public void onTick() {
                    restart();
                }
            });
            ((SettingsItemView) view3.frame).showItem(R.drawable.v4_icon_more, new TaskScheduler() {
                @Override
                public void onTick() {
                    load(true);
                }
            });
        }

        @Override
        public void onStart() {
            load(true);
        }
    }

    /** Scrolls to the last row and lets the list rest there. */
    static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        if (listener == null) return;
        int all = list.getAdapter().getCount();
        listener.onScroll(list, 0, all, all);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesLoadAtTheEndOfTheListUntilAShortPage() throws Exception {
        T1Host.start(TestSupport.server());
        RowsPresenter presenter = new RowsPresenter();
        presenter.loadWithCallback(null);
        waitFor("first page", () -> screen() instanceof Rows && ((Rows) screen()).adapterHelper.getCount() >= 10);
        Rows rows = (Rows) screen();
        assertEquals(2, rows.listView.getFooterViewsCount()); // the load-more footer is on

        waitFor("all rows", () -> {
            scrollToEnd(rows.listView);
            return rows.adapterHelper.getCount() == 25;
        });
        assertEquals("[0, 10, 20]", presenter.model.asked.toString());
        assertEquals(1, rows.listView.getFooterViewsCount()); // the short page took load-more off
        assertNull(shadowOf(rows.listView).getOnScrollListener());

        rows.rightButton.performClick();
        assertEquals(10, rows.adapterHelper.getCount());
        assertEquals("[0, 10, 20, 0]", presenter.model.asked.toString());
    }
}
