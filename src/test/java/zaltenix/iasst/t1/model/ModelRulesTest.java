package zaltenix.iasst.t1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.billing.LookupController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemListModel;
import zaltenix.iasst.t1.model.approval2.LookupItem2;
import zaltenix.iasst.t1.model.approval2.LookupListModel;
import zaltenix.iasst.t1.model.approval2.PermissionChecker;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.value.DateTimeValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

/** Rules of the form models the module jobs rest on, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    final LocalServer server = TestSupport.server();

    @Before
    public void session() {
        AppContext.activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.context = RuntimeEnvironment.getApplication();
        LocalDataStore.instance = null;
        LocalDataStore.setContext(RuntimeEnvironment.getApplication());
        PermissionChecker.cachedData = null;
        ApiClient.baseUrl = server.url();
        ApiClient.pageSize = "20";
        RequestParams p = new RequestParams();
        p.put("user", "zhangsan");
        p.put("encryptpsw", "123456");
        final String[] token = {null};
        ApiClient.fetchToken(p, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response r) {
                token[0] = r.json.optString("token");
            }
        }, null, null);
        TestSupport.waitFor("token", () -> token[0] != null);
        ApiClient.token = token[0];
    }

    FormModel template(String name) {
        final FormModel m = new FormModel(name);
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

    static <M> List<M> page(zaltenix.iasst.base.model.BaseListModel<?, ?> model, Class<M> type) {
        final List<M> out = new ArrayList<>();
        final boolean[] done = {false};
        ((zaltenix.iasst.base.model.BaseListModel) model).fetchList(new Callback2<List<M>>() {
            @Override
            public void onResult(List<M> rows) {
                out.addAll(rows);
                done[0] = true;
            }
        });
        TestSupport.waitFor("page", () -> done[0]);
        return out;
    }

    @Test
    public void listPagesByTheServerFlagFiltersAndSortsSubTableRows() throws Exception {
        FormModel order = template("order");
        JSONArray stored = server.records("order");
        ItemListModel list = new ItemListModel(order, null);

        // one row a page: the pages walk the whole store, then come back empty
        ApiClient.pageSize = "1";
        Set<String> ids = new HashSet<>();
        List<BaseFormModel> rows;
        while (!(rows = page(list, BaseFormModel.class)).isEmpty()) {
            assertEquals(1, rows.size());
            BaseFormModel row = rows.get(0);
            assertTrue(ids.add(row.billId));
            // sub-tables are kept out of the fields, their rows in RowNum order
            assertNull(row.getFieldItem("Lines"));
            int last = 0;
            for (EntryForm line : row.fieldLists.get("Lines")) {
                assertTrue(line.getRowNum() > last);
                last = line.getRowNum();
            }
            assertEquals(server.record("order", row.billId).getJSONObject("Lines").getJSONObject("value").length(),
                    row.fieldLists.get("Lines").size());
            assertTrue(row.getFieldItem("OrderDate") instanceof DateTimeValue);
        }
        assertEquals(stored.length(), ids.size());

        // a field filter: only the records with that value, from the first page again
        JSONObject wanted = stored.getJSONObject(stored.length() - 1);
        String billNo = wanted.getJSONObject("BillNo").getString("value");
        ApiClient.pageSize = "20";
        list.resetFlag();
        list.setFilterField("BillNo", "Text", billNo, billNo);
        rows = page(list, BaseFormModel.class);
        assertFalse(rows.isEmpty());
        for (BaseFormModel row : rows)
            assertEquals(billNo, row.getFieldItem("BillNo").value);
    }

    @Test
    public void lookupSearchUsesTheLookupTemplatesBillType() throws Exception {
        FormModel order = template("order");
        LookupListModel lookup = new LookupController(null, order.header.findEntityField("Customer"), null).model;
        List<LookupItem2> all = page(lookup, LookupItem2.class);
        assertEquals(server.records("customer").length(), all.size());
        assertNotNull(lookup.layout);

        // the lookup template is a Basic one, so a search matches ItemName or ItemCode
        String name = server.records("customer").getJSONObject(0).getJSONObject("ItemName").getString("value");
        lookup.resetFlag();
        lookup.filterString = name;
        List<LookupItem2> found = page(lookup, LookupItem2.class);
        assertFalse(found.isEmpty());
        assertTrue(found.size() < all.size());
        for (LookupItem2 item : found)
            assertTrue(item.getSubObject("ItemName").text.contains(name) || item.getSubObject("ItemCode").text.contains(name));
        assertEquals(found, lookup.items);
    }
}
