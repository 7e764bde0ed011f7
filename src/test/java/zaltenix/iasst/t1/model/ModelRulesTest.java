/*
 * Checks how ItemListModel pages, splits off sub-tables and filters, using a FormModel template
 * loaded from the local server. template blocks until the first scheduler passed to load ticks.
 * page blocks until one fetchList call delivers its rows. The list keeps its paging position
 * between calls, so repeated page calls walk forward until an empty page, and resetFlag starts
 * again from the first page.
 */
package zaltenix.iasst.t1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemListModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.value.DateTimeValue;
import zaltenix.iasst.t1.net.ApiClient;

/** Rules of the form models the module jobs rest on, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    final LocalServer server = TestSupport.server();

    /**
     * Only the first scheduler overrides onTick, and the wait ends on the flag it sets; the second
     * is a plain TaskScheduler.
     */
    FormModel template(String name) {
        final FormModel m = new FormModel(name);
        // A one-element array lets the anonymous class set the flag, because captured locals must
        // be effectively final.
        final boolean[] done = {false};
        m.load(new TaskScheduler() {
            @Override
            public void onTick() {
                done[0] = true;
            }
        }, new TaskScheduler());
        TestSupport.waitFor("template " + name, () -> done[0]);
        return m;
    }

    /**
     * Collects one page of rows; an empty result is how the loop in the test detects the end.
     */
    static List<BaseFormModel> page(ItemListModel list) {
        final List<BaseFormModel> out = new ArrayList<>();
        final boolean[] done = {false};
        list.fetchList(new Callback2<List<BaseFormModel>>() {
            @Override
            public void onResult(List<BaseFormModel> rows) {
                out.addAll(rows);
                done[0] = true;
            }
        });
        TestSupport.waitFor("page", () -> done[0]);
        return out;
    }

    @Test
    public void listPagesByTheServerFlagFiltersAndSortsSubTableRows() throws Exception {
        TestSupport.startAsHost();
        FormModel order = template("order");
        JSONArray stored = server.records("order");
        ItemListModel list = new ItemListModel(order, null);

        // one row a page: the pages walk the whole store, then come back empty
        ApiClient.pageSize = "1";
        // ids.add returns false on a duplicate billId, so a record served on two pages fails the
        // assertion in the loop.
        Set<String> ids = new HashSet<>();
        List<BaseFormModel> rows;
        while (!(rows = page(list)).isEmpty()) {
            assertEquals(1, rows.size());
            BaseFormModel row = rows.get(0);
            assertTrue(ids.add(row.billId));
            // sub-tables are kept out of the fields, their rows in RowNum order
            assertNull(row.getFieldItem("Lines"));
            // Starting from 0 requires every RowNum to be positive and strictly increasing.
            int last = 0;
            for (EntryForm line : row.fieldLists.get("Lines")) {
                assertTrue(line.getRowNum() > last);
                last = line.getRowNum();
            }
            // The row count must equal the number of entries in the record's Lines value object.
            assertEquals(server.record("order", row.billId).getJSONObject("Lines").getJSONObject("value").length(),
                    row.fieldLists.get("Lines").size());
            assertTrue(row.getFieldItem("OrderDate") instanceof DateTimeValue);
        }
        // Distinct ids equal in number to the stored records means the pages returned as many
        // different records as the store holds.
        assertEquals(stored.length(), ids.size());

        // a field filter: only the records with that value, from the first page again
        JSONObject wanted = stored.getJSONObject(stored.length() - 1);
        // The same BillNo is passed as both value arguments of the filter, and every returned row
        // must carry exactly that BillNo.
        String billNo = wanted.getJSONObject("BillNo").getString("value");
        ApiClient.pageSize = "20";
        // The loop above left the list past its last page, so it must be reset before the filtered
        // fetch.
        list.resetFlag();
        list.setFilterField("BillNo", "Text", billNo, billNo);
        rows = page(list);
        assertFalse(rows.isEmpty());
        for (BaseFormModel row : rows)
            assertEquals(billNo, row.getFieldItem("BillNo").value);
    }
}
