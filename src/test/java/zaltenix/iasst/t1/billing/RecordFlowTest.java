/*
 * Robolectric tests of the order and visit modules: rows of a sub-table, saving with or without
 * approval submission, and a two-branch wizard, all checked against the records LocalServer
 * stores. The @Before method logs in and sets the device position, which the order form uses for
 * its address. The static helpers chain together: row fills an entry form, calls commit so the
 * server's change event can set the price, and then saves. answer and shadowMessage wait for the
 * latest alert dialog, and saved finds an order by its bill number.
 */
package zaltenix.iasst.t1.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.TestSupport.cell;
import static zaltenix.iasst.TestSupport.find;
import static zaltenix.iasst.TestSupport.form;
import static zaltenix.iasst.TestSupport.input;
import static zaltenix.iasst.TestSupport.save;
import static zaltenix.iasst.TestSupport.screen;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.view.T1Module.Entry.T1EntryCreateView;
import zaltenix.iasst.t1.view.T1Module.Entry.T1EntryEditView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardCreateView;

/** A record's rows, wizard and approval submit, from the forms of a module. */
@RunWith(RobolectricTestRunner.class)
public class RecordFlowTest {
    final LocalServer server = TestSupport.server();

    @Before
    public void logIn() {
        TestSupport.logInToIndex("zhangsan", "123456");
        // the order form fills its address from the device position
        TestSupport.placeHere();
    }

    /**
     * Searches linearly by the text of BillNo and returns null when nothing matches, so callers
     * that chain onto the result throw instead.
     */
    static JSONObject saved(LocalServer server, String billNo) throws Exception {
        JSONArray recs = server.records("order");
        for (int i = 0; i < recs.length(); i++)
            if (billNo.equals(recs.getJSONObject(i).getJSONObject("BillNo").getString("text"))) return recs.getJSONObject(i);
        return null;
    }

    static void answer(int button) {
        TestSupport.waitFor("question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Settles after the click so that work started by the answer has run.
        TestSupport.settle();
    }

    static void row(String product, String qty) throws Exception {
        // Waits for the entry form until its product input can be found.
        T1EntryCreateView entry = screen(T1EntryCreateView.class, v -> input("请输入产品") != null);
        input("请输入产品").setText(product);
        commit(input("请输入数量"), qty);
        // the row's change event: the server sets the price of the row
        TestSupport.waitFor("row event", () -> TestSupport.shows("20.00"));
        save(entry);
    }

    /** Types into a field and leaves it, which sends the field's change event. */
    static void commit(EditText field, String text) {
        field.setText(text);
        // Calling the listener with false tells the form the field has lost focus.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        TestSupport.settle();
    }

    @Test
    public void subTableRowsAreAddedEditedDeletedAndSavedWithTheRecord() throws Exception {
        ModuleLauncher.startModule("order");
        T1CreateView order = form(T1CreateView.class);
        input("请输入单号").setText("T-SO1");
        for (String[] r : new String[][]{{"打印纸", "3"}, {"墨盒", "1"}}) {
            // The title bar of the detail cell opens a new entry form each time round the loop.
            cell("明细").findViewById(R.id.createViewSecondTabViewTitleBar).performClick();
            row(r[0], r[1]);
            TestSupport.waitFor("row added", () -> TestSupport.screen() == order && TestSupport.shows(r[0]));
        }
        // each row shows its own texts
        assertTrue(TestSupport.shows("3 x 20.00"));
        ListView rows = cell("明细").findViewById(R.id.createViewSecondTabViewListView);
        rows.performItemClick(null, 0, 0);
        T1EntryEditView edit = form(T1EntryEditView.class);
        assertEquals("3", input("请输入数量").getText().toString());
        input("请输入产品").setText("复印纸");
        save(edit);
        TestSupport.waitFor("row edited", () -> TestSupport.screen() == order && TestSupport.shows("复印纸"));
        // Edit mode adds a delete view to each row.
        cell("明细").findViewById(R.id.createViewSecondTabViewEditButton).performClick();
        // Asks the adapter for row 1's view and clicks the delete view in it.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.listViewCellDeleteView).performClick();
        TestSupport.waitFor("row deleted", () -> !TestSupport.shows("墨盒"));

        // saved without approval: the record holds the rows as they are now
        save(order);
        // The negative answer saves without submitting for approval.
        answer(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor("saved", () -> "新建成功".equals(TestSupport.toast()));
        // Lines holds its rows as an object keyed by row, not as an array.
        JSONObject lines = saved(server, "T-SO1").getJSONObject("Lines").getJSONObject("value");
        assertEquals(1, lines.length());
        // Only one row is left after the delete, so the first key is that row.
        JSONObject line = lines.getJSONObject(lines.keys().next());
        assertEquals("复印纸", line.getJSONObject("Product").getString("text"));
        assertEquals("3", line.getJSONObject("Qty").getString("value"));
        assertEquals("20.00", line.getJSONObject("Price").getString("value"));
    }

    @Test
    public void aSavedRecordIsSubmittedForApprovalAndItsFlowShows() throws Exception {
        ModuleLauncher.startModule("order");
        form(T1CreateView.class);
        input("请输入单号").setText("T-SO2");
        save((T1CreateView) TestSupport.screen());
        assertEquals("确定提交审批吗？", shadowMessage());
        // The positive answer saves and then submits for approval.
        answer(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("saved", () -> "新建成功".equals(TestSupport.toast()));
        // saved once and then submitted, not submitted in place of the save
        JSONObject record = saved(server, "T-SO2");
        String id = record.getJSONObject("Id").getString("value");
        // Counts the approvals for this record's id, which must be exactly one.
        int pending = 0;
        for (int i = 0; i < server.approvals().length(); i++)
            if (server.approvals().getJSONObject(i).getString("billId").equals(id)) pending++;
        assertEquals(1, pending);

        DialogHelper.runShow("order", id);
        form(T1DisplayView.class);
        // the submitter shows in the flow, and a submitted record is no longer offered for editing
        TestSupport.waitFor("flow", () -> TestSupport.shows("审批流程") && TestSupport.shows("张三"));
        // A submitted record no longer offers editing.
        assertFalse(TestSupport.shows("编辑"));
    }

    static String shadowMessage() {
        // Waits only for a dialog to exist, not for it to be showing.
        TestSupport.waitFor("question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void wizardBranchesOnItsYesNoPartAndSubmits() throws Exception {
        ModuleLauncher.startModule("visit");
        T1WizardCreateView first = form(T1WizardCreateView.class);
        assertEquals("拜访", first.titleLabel.getText().toString());
        assertEquals("下一步", first.nextButton.getText().toString());
        input("请输入主题").setText("回访");
        // Switching this on selects the wizard's yes branch.
        find(cell("需要跟进"), v -> v instanceof Switch, Switch.class).setChecked(true);
        // The button accepts one tap a second.
        Thread.sleep(1100);
        first.nextButton.performClick();
        // the yes branch
        T1WizardCreateView next = screen(T1WizardCreateView.class, v -> v != first && TestSupport.shows("跟进人"));
        assertEquals("跟进", next.titleLabel.getText().toString());
        assertEquals("完成", next.nextButton.getText().toString());
        input("请输入跟进人").setText("王五");
        Thread.sleep(1100);
        next.nextButton.performClick();
        TestSupport.waitFor("created", () -> server.records("visit").length() == 1 && "新建成功".equals(TestSupport.toast()));
        JSONObject visit = server.records("visit").getJSONObject(0);
        assertEquals("回访", visit.getJSONObject("Subject").getString("value"));
        // The switch is stored with the value True.
        assertEquals("True", visit.getJSONObject("NeedFollow").getString("value"));
        assertEquals("王五", visit.getJSONObject("FollowUp").getString("value"));
        // the whole wizard closed
        assertFalse(TestSupport.screen() instanceof T1WizardCreateView);

        // the no branch: its last page saves without the yes page's field
        ModuleLauncher.startModule("visit");
        T1WizardCreateView again = form(T1WizardCreateView.class);
        input("请输入主题").setText("电话回访");
        Thread.sleep(1100);
        again.nextButton.performClick();
        T1WizardCreateView summary = screen(T1WizardCreateView.class, v -> v != again && TestSupport.shows("请输入小结"));
        input("请输入小结").setText("无需跟进");
        Thread.sleep(1100);
        summary.nextButton.performClick();
        TestSupport.waitFor("created", () -> server.records("visit").length() == 2);
        // Index 0 holds the second visit, because the newest record comes first.
        assertEquals("无需跟进", server.records("visit").getJSONObject(0).getJSONObject("Summary").getString("value"));
    }
}
