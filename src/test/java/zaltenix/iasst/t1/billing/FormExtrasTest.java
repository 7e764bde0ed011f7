package zaltenix.iasst.t1.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.button;
import static zaltenix.iasst.TestSupport.cell;
import static zaltenix.iasst.TestSupport.find;
import static zaltenix.iasst.TestSupport.form;
import static zaltenix.iasst.TestSupport.input;
import static zaltenix.iasst.TestSupport.row;
import static zaltenix.iasst.TestSupport.screen;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.view.T1Module.Search.T1ListSearchView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1DialogView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;
import zaltenix.iasst.t1.view.T1Module.T1ListView;
import zaltenix.iasst.t1.view.T1Module.T1LookupListView;
import zaltenix.iasst.t1.view.T1Module.T1MultiLookupListView;

/** Lookups, list search, server dialogs, events and server-directed navigation, from the forms and lists of a module. */
@RunWith(RobolectricTestRunner.class)
public class FormExtrasTest {
    final LocalServer server = TestSupport.server();

    @Before
    public void logIn() {
        TestSupport.logInToIndex("zhangsan", "123456");
        // the order form fills its address from the device position
        TestSupport.placeHere();
    }

    /** Clears the remarks a test stored on the given orders. */
    @After
    public void clean() throws Exception {
        for (String id : new String[]{"ORD-1", "ORD-2"}) server.record("order", id).put("Remark", new JSONObject().put("value", "").put("text", ""));
    }

    T1ListView orderList() {
        DialogHelper.runList("销售订单", "order");
        return screen(T1ListView.class, v -> TestSupport.shows("SO002"));
    }

    /** The view with this id nearest to the form text title. */
    static View part(String title, int id) {
        View v = find(((T1CreateView) TestSupport.screen()).firstTabFlipper,
                t -> t instanceof TextView && title.equals(((TextView) t).getText().toString()), TextView.class);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Picks this entry of the option list in front. */
    static void choose(String label) {
        TestSupport.waitFor(label, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).toString().contains(label));
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        for (int i = 0; i < items.length; i++)
            if (label.equals(items[i].toString())) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        TestSupport.settle();
    }

    String stored(String id, String field) throws Exception {
        JSONObject v = server.record("order", id).optJSONObject(field);
        return v == null ? null : v.optString("text");
    }

    /** The search box of the list taking focus opens the search page. */
    static void openSearch(T1ListView list) {
        list.searchButton.performClick();
        list.frame.searchText.clearFocus();
        list.frame.searchText.requestFocus();
    }

    static List<String> rows(T1ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.items.size(); i++) out.add(list.items.get(i).getFieldItem("BillNo").text);
        return out;
    }

    @Test
    public void lookupFieldsPickFromTheServersListFilteredByTheForm() {
        ModuleLauncher.startModule("order");
        T1CreateView form = form(T1CreateView.class);
        // the region chosen on the form narrows the customers (the lookup's filter event)
        cell("地区").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        part("客户", R.id.createNewLookupSelectButton).performClick();
        T1LookupListView lookup = screen(T1LookupListView.class, v -> TestSupport.shows("北方实业"));
        assertFalse(TestSupport.shows("华东贸易"));

        // a search replaces the rows rather than adding to them
        EditText search = lookup.findViewById(R.id.lookupSearchBarEditText);
        search.setText("北方");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("searched", () -> lookup.adapterHelper.getCount() == 1);
        TestSupport.settle();
        assertEquals(1, lookup.adapterHelper.getCount());
        lookup.listView.performItemClick(null, 1, 0);
        TestSupport.waitFor("picked", () -> TestSupport.screen() == form && TestSupport.shows("北方实业"));
        // the lookup's linked field is filled from the record
        assertTrue(TestSupport.shows("010-5550202"));

        // several customers at once
        part("联系客户", R.id.createMultiRowsButtonView).performClick();
        T1MultiLookupListView multi = screen(T1MultiLookupListView.class, v -> TestSupport.shows("华东贸易"));
        assertFalse(multi.rightButton.isEnabled());
        multi.listView.performItemClick(null, 1, 0);
        multi.listView.performItemClick(null, 2, 0);
        multi.rightButton.performClick();
        TestSupport.waitFor("chosen", () -> TestSupport.screen() == form && TestSupport.shows("华东贸易"));
        assertTrue(TestSupport.shows("北方实业"));
    }

    @Test
    public void listSearchFiltersAndSorts() {
        T1ListView list = orderList();
        assertEquals(2, list.items.size());
        // a styled list: the urgent order's number is coloured as the server's style sheet says
        TestSupport.waitFor("styled", () -> {
            CharSequence t = ((TextView) row(list, "SO002").findViewById(R.id.listViewCellTitle)).getText();
            return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class).length == 1;
        });

        // simple: one value of a filter group
        openSearch(list);
        T1ListSearchView search = screen(T1ListSearchView.class, v -> TestSupport.shows("状态"));
        search.findViewById(R.id.listSimpleFilterItemTitleBar).performClick();
        GridView values = search.findViewById(R.id.listSimpleFilterItemGridView);
        values.performItemClick(null, 2, 0);
        search.rightButton.performClick();
        TestSupport.waitFor("filtered", () -> TestSupport.screen() == list && rows(list).equals(Arrays.asList("SO001")));

        // complex: sorted by amount, small first
        search = advanced(list, "2100", "金额");
        search.rightButton.performClick();
        TestSupport.waitFor("sorted", () -> TestSupport.screen() == list && rows(list).equals(Arrays.asList("SO002", "SO001")));
        // a double tap on a sort row's delete takes that row away once
        search = advanced(list, "2100", "金额");
        View delete = search.contentView.findViewWithTag("2400");
        delete.performClick();
        delete.performClick();
        search.rightButton.performClick();
        TestSupport.waitFor("unsorted", () -> TestSupport.screen() == list && rows(list).equals(Arrays.asList("SO001", "SO002")));

        // complex: a condition typed and searched at once, its box still focused
        search = advanced(list, "2200", "单号");
        EditText value = search.contentView.findViewWithTag("1510");
        value.requestFocus();
        value.setText("SO002");
        search.rightButton.performClick();
        TestSupport.waitFor("equal", () -> TestSupport.screen() == list && rows(list).equals(Arrays.asList("SO002")));
        search = advanced(list, "2200", "单号");
        search.contentView.findViewWithTag("1400").performClick();
        choose("包含");
        value = search.contentView.findViewWithTag("1510");
        value.requestFocus();
        value.setText("001");
        search.rightButton.performClick();
        TestSupport.waitFor("contains", () -> TestSupport.screen() == list && rows(list).equals(Arrays.asList("SO001")));
    }

    /** Opens the list's 高级 search on the tab with this tag (2100 sorts, 2200 conditions) and adds this field to it. */
    static T1ListSearchView advanced(T1ListView list, String tab, String field) {
        openSearch(list);
        T1ListSearchView search = screen(T1ListSearchView.class, v -> TestSupport.shows("高级"));
        ((View) find(search.titleCenterView, v -> v instanceof TextView && "高级".equals(((TextView) v).getText().toString()), TextView.class)).performClick();
        search.contentView.findViewWithTag(tab).performClick();
        search.contentView.findViewWithTag("6000").performClick();
        TestSupport.waitFor("fields", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView fields = (ListView) picker.findViewWithTag("2000");
        for (int i = 0; i < fields.getAdapter().getCount() - fields.getFooterViewsCount(); i++)
            if (field.equals(((TextView) fields.getAdapter().getView(i, null, fields).findViewWithTag("2000")).getText().toString()))
                fields.performItemClick(null, i, 0);
        picker.findViewWithTag("1200").performClick();
        TestSupport.settle();
        return search;
    }

    @Test
    public void listButtonsOpenTheServersDialogAndRunTheirEvents() throws Exception {
        T1ListView list = orderList();
        row(list, "SO002").findViewById(R.id.listViewCellChooseView).performClick();
        // a list dialog: its form and buttons come from the server, its action stores on the chosen record
        button("更多");
        choose("批量备注");
        T1DialogView dialog = form(T1DialogView.class);
        assertEquals("批量备注", dialog.titleLabel.getText().toString());
        input("请输入备注").setText("周五前发货");
        button("确定");
        TestSupport.waitFor("stored and closed", () -> TestSupport.screen() == list);
        assertEquals("周五前发货", stored("ORD-2", "Remark"));

        // a list event: the server marks the record and answers with a message whose button opens a list
        row(list, "SO001").findViewById(R.id.listViewCellChooseView).performClick();
        button("更多");
        choose("标为加急");
        choose("查看客户");
        assertEquals("是", stored("ORD-1", "Urgent"));
        T1ListView customers = screen(T1ListView.class, v -> v != list && TestSupport.shows("华东贸易"));
        assertEquals("客户", customers.titleLabel.getText().toString());
    }

    @Test
    public void formEventsChangeTheFormAndOpenDialogs() throws Exception {
        ModuleLauncher.startModule("order");
        form(T1CreateView.class);
        button("设为草稿");
        TestSupport.waitFor("event applied", () -> TestSupport.shows("草稿"));

        // a shown record: a bill dialog whose action updates the record under it
        DialogHelper.runShow("order", "ORD-1");
        T1DisplayView display = form(T1DisplayView.class);
        button("追加备注");
        form(T1DialogView.class);
        input("请输入备注").setText("老客户");
        button("确定");
        TestSupport.waitFor("remark shown", () -> TestSupport.screen() == display && TestSupport.shows("老客户"));
        assertEquals("老客户", stored("ORD-1", "Remark"));

        // the event answers "open the cache dialog"; its action posts without a form under it
        button("更多");
        choose("记一笔");
        form(T1DialogView.class);
        button("确定");
        TestSupport.waitFor("closed", () -> TestSupport.screen() == display && "已记录".equals(TestSupport.toast()));
    }

    @Test
    public void linkFieldsOpenTheirDialogOrRecordAndRelatedListsOpen() throws Exception {
        DialogHelper.runShow("order", "ORD-1");
        T1DisplayView display = form(T1DisplayView.class);
        // the approval flow of the record shows under its form
        assertTrue(TestSupport.shows("审批流程"));

        // a link field that opens a dialog (a link dialog), whose action updates the record
        ((ViewGroup) part("备注", R.id.createViewFirstTabViewCellContentView)).getChildAt(0).performClick();
        form(T1DialogView.class);
        input("请输入备注").setText("电话确认");
        button("确定");
        TestSupport.waitFor("remark shown", () -> TestSupport.screen() == display && TestSupport.shows("电话确认"));

        // a link field whose server action opens another record, whose related orders open as a list
        ((ViewGroup) part("客户", R.id.createViewFirstTabViewCellContentView)).getChildAt(0).performClick();
        screen(T1DisplayView.class, v -> v != display && TestSupport.shows("C001") && TestSupport.shows("关联查看"));
        button("关联查看");
        T1ListView orders = screen(T1ListView.class, v -> TestSupport.shows("SO001"));
        assertEquals(Arrays.asList("SO001"), rows(orders));
    }
}
