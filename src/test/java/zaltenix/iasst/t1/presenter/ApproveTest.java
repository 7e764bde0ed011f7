/*
 * Tests the approval screens that ApproveListPresenter.refresh opens. They cover the list of
 * pending and settled messages, search, filtering by category, approving from a list row,
 * rejecting from the detail screen, opening the bill and the retry after an unreadable reply.
 * pending adds a message to the server's approvals before the list opens. clean passes the
 * approvals and their Id key to TestSupport.dropAdded after each test. Rows are found by the title
 * text in a tagged TextView, and actions are reached by view tags. answer fills and confirms the
 * latest dialog that an action opens.
 */
package zaltenix.iasst.t1.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.presenter.approve.ApproveListPresenter;
import zaltenix.iasst.t1.view.Approve.T1ApproveCategoryView;
import zaltenix.iasst.t1.view.Approve.T1ApproveDetailView;
import zaltenix.iasst.t1.view.Approve.T1ApproveListView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;

/** Approval list, categories, search, approve and reject, from ApproveListPresenter.refresh (T1Component.ShowApproveList). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // room for the rows the tests read
public class ApproveTest {
    final LocalServer server = TestSupport.server();

    @Before
    public void start() throws Exception {
        TestSupport.startAsHost();
    }

    @After
    public void clean() throws Exception {
        TestSupport.dropAdded(server.approvals(), "Id");
    }

    JSONObject pending(String id, String title, String itemType) throws Exception {
        // The message is addressed to U001 with an empty ApproveInfo and a single button whose
        // actionUrl carries the item type and message id. SendDate ends with the id's second
        // character, so T2 gives 10:00:02.
        JSONObject m = new JSONObject().put("Id", id).put("to", "U001").put("itemType", itemType).put("billId", "TEST")
                .put("Sender", "李四").put("SendDate", "2030/01/01 10:00:0" + id.charAt(1)).put("Title", title)
                .put("Content", "测试").put("Done", false).put("Image", "/api/getThumbnail?id=avatar").put("ApproveInfo", new JSONArray())
                .put("Buttons", new JSONArray().put(new JSONObject().put("actionUrl", "/apiWF/approve?itemTypeId=" + itemType + "&msgID=" + id)));
        // The stored object itself is returned, so tests read Done and ApproveInfo from it to see
        // what the server changed.
        server.approvals().put(m);
        return m;
    }

    /**
     * Returns the list once the given title is on screen, which shows the loaded data has arrived.
     */
    T1ApproveListView openList(String title) {
        new ApproveListPresenter().refresh();
        TestSupport.waitFor("approval list", () -> TestSupport.screen() instanceof T1ApproveListView && TestSupport.shows(title));
        return (T1ApproveListView) TestSupport.screen();
    }

    static View row(T1ApproveListView list, String title) {
        // Only laid-out children are scanned, so a row scrolled off screen gives null.
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View v = list.listView.getChildAt(i);
            TextView t = (TextView) v.findViewWithTag("2130");
            if (t != null && t.getText().toString().equals(title)) return v;
        }
        return null;
    }

    static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        // The latest alert dialog's content view must be an EditText; it is filled and then the
        // positive button is pressed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void search(T1ApproveListView list, String text) {
        // Opens the search bar, types the text and sends the search editor action, as the
        // keyboard's search key would.
        list.searchButton.performClick();
        list.frame.searchText.setText(text);
        list.frame.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void listShowsPendingThenSettledSearchesAndFiltersByCategory() throws Exception {
        pending("T1", "测试客户审批", "customer");
        T1ApproveListView list = openList("销售订单 SO001");
        assertTrue(TestSupport.shows("测试客户审批"));
        assertTrue(TestSupport.shows("销售订单 SO002"));
        assertTrue(TestSupport.shows("待审批"));
        assertTrue(TestSupport.shows("已通过"));

        // a search right away runs on all messages (the filter starts as All)
        search(list, "SO001");
        TestSupport.waitFor("search result", () -> !TestSupport.shows("销售订单 SO002") && TestSupport.shows("销售订单 SO001"));
        // The search bar's back button must restore the unfiltered list.
        list.findViewById(R.id.base_search_backbutton).performClick();
        TestSupport.waitFor("full list", () -> TestSupport.shows("销售订单 SO002"));

        // The right button opens the categories. Tapping the first one must bring back the same
        // list instance, showing only the customer message.
        list.rightButton.performClick();
        TestSupport.waitFor("categories", () -> TestSupport.screen() instanceof T1ApproveCategoryView && TestSupport.shows("客户"));
        T1ApproveCategoryView categories = (T1ApproveCategoryView) TestSupport.screen();
        ListView rows = (ListView) categories.findViewById(R.id.approveCategoryListView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TestSupport.waitFor("customer approvals", () -> TestSupport.screen() == list && TestSupport.shows("测试客户审批")
                && !TestSupport.shows("销售订单 SO002"));
    }

    @Test
    public void approveInTheListAndRejectInTheDetailChangeTheMessagesOnTheServer() throws Exception {
        JSONObject first = pending("T2", "测试审批甲", "order");
        JSONObject second = pending("T3", "测试审批乙", "order");
        T1ApproveListView list = openList("测试审批乙");

        // Approving from the row must mark the stored message Done, with one ApproveInfo entry
        // holding the operation and the typed remark. The row's status text must then update
        // without reopening the list.
        row(list, "测试审批甲").findViewWithTag("2250").performClick();
        answer("同意了");
        TestSupport.waitFor("approved", () -> first.optBoolean("Done"));
        JSONObject record = first.getJSONArray("ApproveInfo").getJSONObject(0);
        assertEquals("同意", record.getString("Operation"));
        assertEquals("同意了", record.getString("Remark"));
        TestSupport.waitFor("row approved", () -> ((TextView) row(list, "测试审批甲").findViewWithTag("2140")).getText().toString().equals("已通过"));

        View rowB = row(list, "测试审批乙");
        // performItemClick takes the adapter position, so the child index is offset by the first
        // visible position.
        list.listView.performItemClick(rowB, list.listView.indexOfChild(rowB) + list.listView.getFirstVisiblePosition(), 0);
        TestSupport.waitFor("detail", () -> TestSupport.screen() instanceof T1ApproveDetailView && TestSupport.shows("测试审批乙"));
        T1ApproveDetailView detail = (T1ApproveDetailView) TestSupport.screen();
        // The rejection is checked three ways: the server record's Operation, the status and
        // remark shown in the detail, and the view tagged 2210 being hidden afterwards.
        detail.rootView.findViewWithTag("2240").performClick();
        answer("不同意");
        TestSupport.waitFor("rejected", () -> second.optBoolean("Done") && TestSupport.shows("已驳回") && TestSupport.shows("不同意"));
        assertEquals("驳回", second.getJSONArray("ApproveInfo").getJSONObject(0).getString("Operation"));
        assertFalse(detail.rootView.findViewWithTag("2210").isShown());
    }

    @Test
    public void detailOpensTheBillWithItsApprovalButtons() {
        TestSupport.logInToIndex("zhangsan", "123456"); // the bill's approval flow reads the logged-in user
        T1ApproveListView list = openList("销售订单 SO002");
        View row = row(list, "销售订单 SO002");
        list.listView.performItemClick(row, list.listView.indexOfChild(row) + list.listView.getFirstVisiblePosition(), 0);
        TestSupport.waitFor("detail", () -> TestSupport.screen() instanceof T1ApproveDetailView);
        ((T1ApproveDetailView) TestSupport.screen()).rootView.findViewWithTag("2160").performClick();
        // the "Approve" buttons replace the template's view buttons
        TestSupport.form(T1DisplayView.class);
        // TestSupport.form is given T1DisplayView as the form class expected on top before the
        // button texts are read.
        TestSupport.waitFor("approval buttons", () -> TestSupport.shows("同意"));
        assertTrue(TestSupport.shows("SO002"));
        assertFalse(TestSupport.shows("确认订单"));
    }

    @Test
    public void anUnreadableReplyToApproveOffersARetry() throws Exception {
        JSONObject m = pending("T4", "测试审批丙", "order");
        T1ApproveListView list = openList("测试审批丙");
        m.remove("Sender"); // the server's reply now lacks a field the client needs
        row(list, "测试审批丙").findViewWithTag("2250").performClick();
        // The server still marks the message Done, but the client cannot read the reply, so the
        // row shows the view tagged 2260 instead of a settled status.
        answer("");
        TestSupport.waitFor("retry", () -> row(list, "测试审批丙").findViewWithTag("2260").isShown());
        assertTrue(m.getBoolean("Done"));
    }
}
