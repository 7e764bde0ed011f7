/*
 * Runs the host-facing API under Robolectric against a local test server, the way a host app would
 * call it. Each test starts a host activity, drives a public entry point and waits for the screen
 * it should reach. Observers are dynamic proxies that append each callback name to heard, so tests
 * check which callbacks fired and in what order. The tests replace static state, namely the login
 * controller instance and the current offline object, and clean restores or clears both after each
 * test.
 */
package com.zaltenix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zaltenix.api.bridge.LoginPresenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.model.approval2.PermissionChecker;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1InfoApi;
import zaltenix.iasst.t1.view.Index.T1IndexView;
import zaltenix.iasst.t1.view.Login.T1LoginView;
import zaltenix.iasst.t1.view.Report.T1ReportDetailView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1ListView;

/** The host API as a host app calls it: login and index observers, the app list, a host-only session's list and offline create, a report, a message. */
@RunWith(RobolectricTestRunner.class)
public class HostApiTest {
    /**
     * One local server per test instance supplies the records, the app list and the url the API is
     * pointed at.
     */
    final LocalServer server = TestSupport.server();
    /**
     * The list is synchronized because callbacks may append to it from threads other than the
     * test's.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * The static controller is saved before a test can replace it, so clean can put it back.
     */
    final T1LoginController loginBefore = T1LoginController.instance;

    /** An observer that records the names of the callbacks it gets. */
    <T> T observer(Class<T> type) {
        // Every interface method records its name and returns null, so this suits observers whose
        // methods return void or objects.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            heard.add(m.getName());
            return null;
        }));
    }

    @After
    public void clean() throws Exception {
        T1LoginController.instance = loginBefore;
        T1Offline.current = null;
    }

    @Test
    public void bridgeLoginKeepsItsObserverThroughStartAndTellsLoginAndLogout() throws Exception {
        Activity host = TestSupport.startAsHost();
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1ec7ed");
        T1API.Init(host, host.getApplication());
        T1Login.GetInstance().Init(server.url(), observer(IT1Login.class));
        T1Login.GetInstance().AutoLogin();
        TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1LoginView);

        // Start keeps the domain and the bridge's controller; the host relays the phone-state answer
        T1Client.GetInstance().Start(host);
        // The permission request comes from the screen on top after Start. The test answers it as
        // denied through the host relay and still expects start to finish.
        ShadowActivity.PermissionsRequest asked = shadowOf(TestSupport.screen()).getLastRequestedPermission();
        T1Client.GetInstance().PermissionResultCallback(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor("start done", host::isFinishing);
        // Start must keep the url given to T1Login.Init as the API base url.
        assertEquals(server.url(), T1InfoApi.baseUrl);
        assertTrue(T1LoginController.instance instanceof LoginPresenter);

        // a session goes on to the index, logging out shows the login again
        T1LoginController.instance.login(true, null);
        TestSupport.waitFor("index", () -> TestSupport.screen() instanceof T1IndexView);
        T1LoginController.instance.reloadAccount();
        TestSupport.waitFor("login again", () -> TestSupport.screen() instanceof T1LoginView);
        // Exactly these two callbacks must arrive, in this order, with nothing else recorded.
        assertEquals(Arrays.asList("onShowIndexView", "onLogout"), heard);
    }

    @Test
    public void hostIndexShowsTheAppListTheHostSyncs() throws Exception {
        TestSupport.startAsHost();
        List<List<T1AppModel>> lists = new ArrayList<>();
        T1Index.GetInstance().Init(observer(IT1Index.class));
        // Each list the component delivers is recorded and passed on to the index, as a host
        // would.
        T1Component.GetInstance().InitAppList(apps -> {
            lists.add(apps);
            T1Index.GetInstance().ShowAppList(apps);
        });
        T1Index.GetInstance().Show(true);
        TestSupport.waitFor("index", () -> TestSupport.screen() instanceof T1IndexView);
        // Showing the index must fire only these two callbacks, in this order.
        assertEquals(Arrays.asList("onViewCreated", "onSyncLocal"), heard);

        T1Component.GetInstance().SyncNewAppList();
        T1IndexView index = (T1IndexView) TestSupport.screen();
        // The wait ends once one list has arrived and the grid holds one cell more than that list
        // has apps.
        TestSupport.waitFor("apps", () -> lists.size() == 1 && index.appView.footerHelper.getCount() == lists.get(0).size() + 1);
        List<String> titles = new ArrayList<>();
        for (T1AppModel app : lists.get(0)) titles.add(app.title);
        assertEquals(Arrays.asList("基础资料", "销售订单", "意见反馈", "订单汇总"), titles);
        // the grid has the sign entry first; the stored list comes next time
        T1Component.GetInstance().SyncLocalAppList();
        // This is checked right after the call without waiting, so the stored list must be
        // delivered synchronously.
        assertEquals(2, lists.size());
    }

    @Test
    public void hostOnlySessionListsRowsAndItsFormSavedOfflineGoesToTheHostWhichSavesItLater() throws Exception {
        // a host with its own login: no T1 login in the process, only the server url and its token
        Activity host = TestSupport.startAsHost();
        T1API.Init(host, host.getApplication());
        T1API.InitNetwork(server.url(), ApiClient.token);
        // Clearing the controller leaves the session with only the url and token from InitNetwork,
        // as with a host that has its own login.
        T1LoginController.instance = null;
        PermissionChecker.cachedData = null; // kept for the process: another test's user may have left theirs
        T1Component.GetInstance().ShowListView("销售订单", "order");
        // The wait passes once the list screen shows both order rows from the server.
        TestSupport.screen(T1ListView.class, v -> TestSupport.shows("SO001") && TestSupport.shows("SO002"));

        List<JSONObject> kept = Collections.synchronizedList(new ArrayList<>());
        T1Offline offline = T1Offline.GetInstance();
        offline.AddObserver(new IT1Offline() {
            public void offlineSaveWithData(JSONObject data) {
                kept.add(data);
            }

            public void failSaveWithData(JSONObject data) {
            }
        });
        // In offline mode, the save must go to the observer and not to the server; the record
        // count checked below confirms that.
        offline.isOffline = true;
        int before = server.records("customer").length();
        T1Component.GetInstance().ShowCreateView("customer");
        TestSupport.waitFor("create form", () -> TestSupport.screen() instanceof T1CreateView && TestSupport.input("请输入名称") != null);
        // Settling lets the form finish loading before the inputs are filled, so the typed values
        // are not overwritten.
        TestSupport.settle();
        TestSupport.input("请输入编码").setText("T-OFF");
        TestSupport.input("请输入名称").setText("离线商行");
        TestSupport.screen().findViewById(zaltenix.iasst.receiver.R.id.createViewSaveButton).performClick();
        TestSupport.waitFor("kept offline", () -> kept.size() == 1);
        assertEquals("customer", kept.get(0).getString("itemType"));
        assertEquals(before, server.records("customer").length());
        offline.ResetData();

        // A one-element array lets the lambda set the flag.
        boolean[] sent = {false};
        // Save sends the kept data to the server, so the customer count grows by one and the new
        // name appears among the records.
        offline.Save(kept.get(0), () -> sent[0] = true, null);
        TestSupport.waitFor("saved", () -> sent[0]);
        JSONArray records = server.records("customer");
        assertEquals(before + 1, records.length());
        assertTrue(records.toString().contains("离线商行"));
    }

    @Test
    public void componentShowsTheReportAndUtilShowsAMessage() throws Exception {
        TestSupport.startAsHost();
        T1Component.GetInstance().ShowReportView(new T1AppModel(new JSONObject()
                .put("id", "R001").put("name", "orderReport").put("title", "订单汇总").put("isReport", true)
                .put("url", "/apiReport/view?id=R001").put("imageUrl", "/api/getImage?id=report")));
        TestSupport.waitFor("report", () -> TestSupport.screen() instanceof T1ReportDetailView);
        T1Util.ShowMessage("已同步");
        // Running the main looper's queued work lets the message reach the toast before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已同步", TestSupport.toast());
    }
}
