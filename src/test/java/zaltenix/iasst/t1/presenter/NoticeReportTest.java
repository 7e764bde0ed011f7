/*
 * Tests the notice list and detail opened by NoticeListPresenter, and the report list and page
 * opened by ReportListPresenter, against the local server. notice adds a message for U001 with one
 * button whose action closes. clean passes the notices and their id key to TestSupport.dropAdded
 * after each test. openNotices waits until the list's items match the server's count of U001
 * notices, so later reads see the full list. Search is driven partly by hand: the bar is opened
 * and filled, and the text is then passed to showMessage.
 */
package zaltenix.iasst.t1.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.stream.IntStream;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.list.ListViewPage;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.presenter.notice.NoticeListPresenter;
import zaltenix.iasst.t1.presenter.report.ReportListPresenter;
import zaltenix.iasst.t1.view.Notice.T1NoticeDetailView;
import zaltenix.iasst.t1.view.Notice.T1NoticeListView;
import zaltenix.iasst.t1.view.Report.T1ReportDetailView;
import zaltenix.iasst.t1.view.Report.T1ReportListView;

/** Notices and reports as T1Component.ShowNoticeList / ShowReportList open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // room for the rows the tests read
public class NoticeReportTest {
    final LocalServer server = TestSupport.server();

    @Before
    public void start() throws Exception {
        TestSupport.startAsHost();
    }

    @After
    public void clean() throws Exception {
        TestSupport.dropAdded(server.notices(), "id");
    }

    /**
     * The returned object is the one in the server's array, so the test can read the done field
     * the server writes on it.
     */
    JSONObject notice(String id, String head, String date) throws Exception {
        JSONObject n = new JSONObject().put("id", id).put("to", "U001").put("head", head).put("content", "请确认")
                .put("sendDate", date).put("buttons", new JSONArray().put(new JSONObject().put("title", "确认收到")
                        .put("actions", new JSONObject().put("c", new JSONObject().put("name", "close")))));
        server.notices().put(n);
        return n;
    }

    /** The notice list, once it holds all of the user's notices. */
    T1NoticeListView openNotices() {
        // Only entries addressed to U001 are counted; a list that reaches this size holds every
        // such notice, including those added by the test.
        long count = IntStream.range(0, server.notices().length()).filter(i -> server.notices().optJSONObject(i).optString("to").equals("U001")).count();
        new NoticeListPresenter().refresh();
        T1NoticeListView list = TestSupport.screen(T1NoticeListView.class, v -> v.items != null && v.items.size() == count);
        TestSupport.settle();
        return list;
    }

    static void search(T1NoticeListView list, String text) {
        list.searchButton.performClick();
        list.frame.searchText.clearFocus(); // the box takes focus as the user taps it
        list.frame.searchText.requestFocus();
        list.frame.searchText.setText(text);
        list.showMessage(text); // what the bar's search key hands on (its key event would move the focus under Robolectric)
    }

    static void tapRow(ListViewPage<?> list, int index) {
        // index is an adapter position; subtracting the first visible position gives the laid-out
        // child to click.
        View row = list.listView.getChildAt(index - list.listView.getFirstVisiblePosition());
        list.listView.performItemClick(row, index, 0);
    }

    @Test
    public void noticeListSearchesAndADetailActionPostsAndActs() throws Exception {
        JSONObject n = notice("T1", "测试通知", "2030-01-01 08:00:00");
        T1NoticeListView list = openNotices();
        assertTrue(TestSupport.shows("测试通知"));
        assertTrue(TestSupport.shows("订单到货"));

        // Only one fixture notice's head contains the search word, so it must stay on screen while
        // another notice disappears.
        search(list, "维护");
        TestSupport.waitFor("search result", () -> TestSupport.shows("系统维护通知") && !TestSupport.shows("订单到货"));
        list.findViewById(zaltenix.iasst.receiver.R.id.base_search_backbutton).performClick();
        TestSupport.waitFor("full list", () -> TestSupport.shows("测试通知"));

        tapRow(list, 0);
        TestSupport.waitFor("detail", () -> TestSupport.screen() instanceof T1NoticeDetailView && TestSupport.shows("确认收到"));
        T1NoticeDetailView detail = (T1NoticeDetailView) TestSupport.screen();
        // The detail's button must make the server set done to "0" on this notice and close the
        // detail, leaving the same list instance on top.
        detail.rootView.findViewWithTag("2140").performClick();
        TestSupport.waitFor("action", () -> "0".equals(n.optString("done")) && detail.isFinishing());
        assertEquals(list, TestSupport.screen());
    }

    @Test
    public void loadMoreInASearchPagesTheSearch() throws Exception {
        // Twelve notices, T10 to T21, with seconds 10 to 21, so each date keeps two-digit seconds.
        for (int i = 10; i < 22; i++) notice("T" + i, "批量通知" + i, "2030-01-01 09:00:" + i);
        T1NoticeListView list = openNotices();
        search(list, "批量");
        // The first search page holds 10 items, so the 12 matches need a second page.
        TestSupport.waitFor("first search page", () -> list.items.size() == 10);
        // scrolled to the end, the next page must be the search's
        AbsListView.OnScrollListener scroll = shadowOf(list.listView).getOnScrollListener();
        // Calling the listener with the last item visible and then the idle state imitates a
        // scroll to the end.
        scroll.onScroll(list.listView, 0, list.listView.getCount(), list.listView.getCount());
        scroll.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 12 is the 10 from the first page plus the 2 remaining matches. Every head must start
        // with the search prefix, which shows the second page came from the search and not from
        // the full list.
        TestSupport.waitFor("two search pages", () -> list.items.size() == 12);
        // Settling before the recount means a late extra page would show up in the assertion.
        TestSupport.settle();
        assertEquals(12, list.items.size());
        assertTrue(list.items.stream().allMatch(p -> p.model.head.startsWith("批量通知")));
        // the short page took load-more off
        assertNull(shadowOf(list.listView).getOnScrollListener());
    }

    @Test
    public void reportListOpensTheReportPage() {
        new ReportListPresenter().refresh();
        TestSupport.waitFor("reports", () -> TestSupport.screen() instanceof T1ReportListView && TestSupport.shows("订单汇总"));
        tapRow((T1ReportListView) TestSupport.screen(), 0);
        TestSupport.waitFor("report page", () -> TestSupport.screen() instanceof T1ReportDetailView);
        T1ReportDetailView page = (T1ReportDetailView) TestSupport.screen();
        // The report page must load the view URL with id R001 and the current ApiClient.token as
        // query parameters.
        assertEquals(server.url() + "/apiReport/view?id=R001&token=" + ApiClient.token, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(TestSupport.shows("订单汇总"));
    }
}
