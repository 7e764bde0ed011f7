/*
 * Drives three flows against the local server from the host start-up state: opening the sign
 * screen through T1Component and pressing its sign button, loading the sign places through
 * SignListController, and handing scanned codes to ItemListLoader. Each test starts a flow, then
 * waits on what TestSupport reports (the screen on top, visible texts, the last toast, the screen
 * classes opened) and checks the records the server stored.
 */
package zaltenix.iasst.t1.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaltenix.api.T1Component;
import com.zaltenix.api.T1Map;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.view.Item.ItemListView;
import zaltenix.iasst.t1.view.Item.T1SignView;

/** Sign-in as T1Component.ShowSignView opens it, the sign places' list, and scan-to-create. */
@RunWith(RobolectricTestRunner.class)
public class SignScanTest {
    final LocalServer server = TestSupport.server();

    @Before
    public void start() throws Exception {
        // Every test here starts from the state TestSupport.startAsHost sets up.
        TestSupport.startAsHost();
    }

    @Test
    public void signInStoresLongitudeAndLatitudeInTheirFields() throws Exception {
        // The place is set before the map is initialised, and the stored record is later checked
        // against it: longitude 121.47, latitude 31.23 and the street address.
        TestSupport.placeHere();
        T1Map.GetInstance().Init(RuntimeEnvironment.getApplication());
        T1Component.GetInstance().ShowSignView();
        // All of these must hold before the button is pressed: the sign screen is on top, sign
        // data is cached under t1signdata, the date label has text and the address is shown.
        TestSupport.waitFor("sign screen", () -> TestSupport.screen() instanceof T1SignView && LocalStorage.get("t1signdata") != null
                && ((T1SignView) TestSupport.screen()).dateLabel.getText().length() > 0 && TestSupport.shows("上海市中山路1号"));
        assertTrue(LocalStorage.get("t1signdata").contains("外勤签到"));
        T1SignView view = (T1SignView) TestSupport.screen();
        // Counting first lets the wait below require exactly one new record, not just any record.
        int before = server.records("sign").length();

        view.signButton.performClick();
        TestSupport.waitFor("sign stored", () -> server.records("sign").length() == before + 1 && "签到成功".equals(TestSupport.toast()));
        // Each field of the stored record is an object whose value entry holds the text, hence
        // getJSONObject followed by getString("value").
        JSONObject rec = server.records("sign").getJSONObject(0);
        assertEquals("121.47", rec.getJSONObject("Longitude").getString("value"));
        assertEquals("31.23", rec.getJSONObject("Latitude").getString("value"));
        assertEquals("上海市中山路1号", rec.getJSONObject("Address").getString("value"));
        // Once the sign completes, the loading view must be hidden again.
        assertEquals(View.GONE, view.loadingView.getVisibility());
    }

    @Test
    public void signPlacesReachTheOpenedList() {
        SignListController c = new SignListController();
        // A null callback is passed, so the load must work without a caller-supplied callback.
        c.loadWithCallback(null);
        // the result of the load reaches the screen through the presenter
        TestSupport.waitFor("sign places", () -> TestSupport.screen() instanceof ItemListView && TestSupport.shows("外勤签到"));
    }

    @Test
    public void aScannedCodeOpensTheCreateFormOfItsTemplateOrSaysNothingFound() {
        // X-1 matches no template, so only a toast follows; SO1001 must open a screen class whose
        // simple name contains Create.
        new ItemListLoader().loadItems("X-1");
        TestSupport.waitFor("nothing found", () -> "没有找到数据".equals(TestSupport.toast()));
        new ItemListLoader().loadItems("SO1001");
        TestSupport.waitFor("create form", () -> TestSupport.opened.stream().anyMatch(c -> c.getSimpleName().contains("Create")));
    }
}
