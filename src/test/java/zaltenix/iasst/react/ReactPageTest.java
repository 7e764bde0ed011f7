/*
 * Drives the React page end to end against a local test server. page() sets the site's index page
 * setting, launches, logs lisi in and waits until the React root view has a JS module name, then
 * resets the setting. Tests reach native modules through the page root view's current React
 * context (js) and call them as JavaScript would. Between them they check the launch properties,
 * the joined bundle file, the splash, the reload prompt, the T1 screens, scanning, error reporting
 * and the offline task service. clean() runs after each test and clears static state the process
 * keeps between tests.
 */
package zaltenix.iasst.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.react.Exceptions.ErrorBox;
import zaltenix.iasst.react.Exceptions.ExceptionHandle;
import zaltenix.iasst.react.service.OfflineTaskService;
import zaltenix.iasst.react.splashscreen.SplashScreen;
import zaltenix.iasst.react.splashscreen.SplashScreenModule;
import zaltenix.iasst.receiver.MainActivity;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.model.approval2.PermissionChecker;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.view.Approve.T1ApproveListView;
import zaltenix.iasst.t1.view.Item.T1SignView;
import zaltenix.iasst.t1.view.Login.T1StaticLoginView;
import zaltenix.iasst.t1.view.Notice.T1NoticeListView;
import zaltenix.iasst.t1.view.Report.T1ReportListView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1DialogView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;
import zaltenix.iasst.t1.view.T1Module.T1EditView;
import zaltenix.iasst.t1.view.T1Module.T1ListView;

/** The React page as the site opens it, its native modules called as JavaScript would, and the offline task. */
@RunWith(RobolectricTestRunner.class)
public class ReactPageTest {
    /**
     * The server is shared mutable state; each test that changes its settings restores them in a
     * finally block, so later tests see the original site and bundles.
     */
    final LocalServer server = TestSupport.server();

    /** lisi logs in from the launcher while the site names a React index page; returns it once the app started. */
    RNView page() throws Exception {
        // Setting indexMM is what makes the site name a React index page for this launch; the
        // finally resets it to empty even if the launch or login fails.
        server.settings("site").put("indexMM", "移动首页");
        try {
            TestSupport.launch(server.url());
            TestSupport.logIn("lisi", "654321");
            // Both conditions are needed: RNView can be in front before its root view has a module
            // name, and root() reads the first child of the content frame.
            TestSupport.waitFor("react app", () -> TestSupport.screen() instanceof RNView && root().getJSModuleName() != null);
        } finally {
            server.settings("site").put("indexMM", "");
        }
        return (RNView) TestSupport.screen();
    }

    /** The splash JavaScript would hide (its animation thread runs until then); lisi's rights, kept for the process. */
    @After
    public void clean() {
        PermissionChecker.cachedData = null;
        // Hiding the splash stops its animation thread; idling the main looper then runs whatever
        // the hide posted before the next test starts.
        SplashScreen.hide(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only while an RNView is the front screen, since it takes the first child of
     * android.R.id.content of whatever screen is in front.
     */
    static ReactRootView root() {
        return (ReactRootView) ((ViewGroup) TestSupport.screen().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Takes the page explicitly, so it still works after other screens are opened on top; native
     * and JS modules are fetched by name from the context it returns.
     */
    static ReactContext js(RNView page) {
        return ((ReactRootView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
                .getReactInstanceManager().getCurrentReactContext();
    }

    /** Calls a T1 module method as JavaScript would, then waits until the screen it opens is in front. */
    static void opens(Class<?> screen, Runnable call) {
        call.run();
        TestSupport.waitFor(screen.getSimpleName(), () -> screen.isInstance(TestSupport.screen()));
        TestSupport.settle();
    }

    @Test
    public void siteIndexPageOpensTheAppWithBundleAndLanguageAndANewerBundleAsksToReload() throws Exception {
        RNView page = page();
        // initData is a JSON string inside the root view's app properties, carrying the page ID,
        // server URL, language bundle and the login token ApiClient holds.
        JSONObject init = new JSONObject(root().getAppProperties().getString("initData"));
        assertEquals("T1SDK", root().getJSModuleName());
        assertEquals("P0001", init.getString("pageID"));
        assertEquals(server.url(), init.getString("serverUrl"));
        assertTrue(init.getString("languageBundle").contains("Orders"));
        assertEquals(ApiClient.token, init.getJSONObject("loginData").getString("token"));
        // the base and business zips, unpacked and joined into the one bundle the app loads
        assertEquals("var __base = true;\n__base && console.log('index');\n",
                new String(Files.readAllBytes(Paths.get(ReactBundleLoader.bundlePath)), StandardCharsets.UTF_8));

        // the splash stays until JavaScript hides it
        Dialog splash = ShadowDialog.getLatestDialog();
        // The latest dialog is the splash, and it must still be showing, because only the
        // SplashScreen module's hide, as JavaScript would call it, closes it.
        assertTrue(splash.isShowing());
        ((SplashScreenModule) js(page).getNativeModule("SplashScreen")).hide();
        TestSupport.waitFor("splash hidden", () -> !splash.isShowing());

        // back on the page with a newer business bundle on the server: the app asks to reload
        JSONObject bundles = server.settings("bundles");
        // Raising bussinessversion and changing the business bundle makes the server offer a newer
        // bundle; put returns the same JSONObject, so the chain edits the nested map of zip
        // entries.
        bundles.put("bussinessversion", "20190601").getJSONObject("bussiness").put("bussiness/index.android.bundle", "__base && 2;\n");
        try {
            // Pausing and then resuming the page stands for coming back to it; the wait compares
            // the alert's message, so an older alert that is still the latest does not satisfy it.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
            TestSupport.waitFor("reload asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "检查到新版本，要重新加载".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            // Restores the version and bundle content that the first assertion read from the
            // joined bundle file.
            bundles.put("bussinessversion", "20190501").getJSONObject("bussiness").put("bussiness/index.android.bundle", "__base && console.log('index');\n");
        }
        // The joined bundle on disk already ends with the new business script, so the download
        // happened before the user answered the prompt.
        assertTrue(new String(Files.readAllBytes(Paths.get(ReactBundleLoader.bundlePath)), StandardCharsets.UTF_8).endsWith("__base && 2;\n"));
        // Confirming and idling the main looper must start MainActivity, which is the relaunch
        // checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void t1ModuleMethodsOpenTheirScreensPostAndLogOut() throws Exception {
        RNView page = page();
        // The module is fetched by its registered name "T1", the name JavaScript uses.
        T1Module t1 = (T1Module) js(page).getNativeModule("T1");
        t1.ShowMessage("你好");
        assertEquals("你好", TestSupport.toast());
        opens(T1ApproveListView.class, t1::ShowApproveList);
        opens(T1NoticeListView.class, t1::ShowNoticeList);
        opens(T1ReportListView.class, t1::ShowReportList);
        opens(T1ListView.class, () -> t1.ShowListView("客户", "customer"));
        opens(T1CreateView.class, () -> t1.ShowCreateView("customer"));
        opens(T1DisplayView.class, () -> t1.ShowDisplayView("customer", "C001"));
        opens(T1EditView.class, () -> t1.ShowEditView("customer", "C001"));
        opens(T1DialogView.class, () -> t1.ShowButtonDialog("feedback", "sendFeedback"));
        opens(T1SignView.class, t1::ShowSignView);

        // HttpPost reaches the server and calls back once, with "scb" and the reply
        List<Object[]> calls = new ArrayList<>();
        // The callback gets the argument array JavaScript would receive: element 0 is the "scb"
        // tag and element 1 is the reply body as a JSON string.
        t1.HttpPost(server.url() + "/api/checkToken", "{\"token\":\"" + ApiClient.token + "\"}", args -> calls.add(args));
        TestSupport.waitFor("http reply", () -> calls.size() == 1);
        assertEquals("scb", calls.get(0)[0]);
        assertTrue(new JSONObject((String) calls.get(0)[1]).getBoolean("success"));

        // Back closes the screen in front
        android.app.Activity sign = TestSupport.screen();
        // Back finishes the screen in front, the sign screen opened last, not the React page.
        t1.Back();
        assertTrue(sign.isFinishing());

        // Logout shows the login screen
        opens(T1StaticLoginView.class, t1::Logout);
    }

    @Test
    public void scanFromThePageAsksTheCameraAndADenialIsAFailure() throws Exception {
        RNView page = page();
        List<Object[]> codes = new ArrayList<>();
        ((T1Module) js(page).getNativeModule("T1")).ShowScanView(args -> codes.add(args));
        // the answer to the page's camera prompt goes on to the scan (a failure, not a cancel)
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // Answers the page's own last request, with the same code and permissions, with a denial;
        // the scan must end with the failure toast and no callback.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor("scan failure", () -> "扫码失败".equals(TestSupport.toast()));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void pageRecreatedInAFreshProcessOpensWithoutItsLaunchCallback() {
        RNView.callbacks = null; // a fresh process has no launch callbacks
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RNView.class).putExtra("callbackid", "before-restart");
        // setup() takes the activity through its start into a resumed state; the page must come up
        // even though no callback is registered under the callbackid extra.
        RNView page = Robolectric.buildActivity(RNView.class, intent).setup().get();
        page.onBackPressed(); // the back key before the app has started
        // A back press before the React app has started leaves the page unfinished.
        assertFalse(page.isFinishing());
    }

    @Test
    public void jsErrorIsReportedAndShownAndBackGoesToJs() throws Exception {
        RNView page = page();
        // getInt returns 12 for lineNumber and 5 for any other key, and getString returns "render"
        // for any key, so the single frame formats as "render:12:5\r\n".
        ReadableMap frame = new ReadableMap() {
            public int getInt(String name) {
                return name.equals("lineNumber") ? 12 : 5;
            }

            public String getString(String name) {
                return "render";
            }
        };
        ReadableArray stack = new ReadableArray() {
            public int size() {
                return 1;
            }

            public ReadableMap getMap(int index) {
                return frame;
            }
        };
        ((ExceptionHandle) js(page).getNativeModule("ExceptionHandle")).reportFatalException("TypeError: a\\b is undefined", stack, 0);
        // Both the error box and the server log are awaited, since the report and the display can
        // finish in either order.
        TestSupport.waitFor("error box", () -> TestSupport.opened.contains(ErrorBox.class) && server.lastLog() != null);
        JSONObject log = server.lastLog();
        assertEquals("53001", log.getString("type"));
        assertEquals("TypeError: a\\b is undefined", log.getJSONObject("data").getString("errormsg"));
        assertEquals("render:12:5\r\n", log.getJSONObject("data").getString("callstack"));
        assertTrue(ErrorBox.isShowing());
        // TestSupport.last is the last screen opened, which the wait above showed includes
        // ErrorBox.
        ErrorBox box = (ErrorBox) TestSupport.last;
        assertEquals("TypeError: a\\b is undefined", ((TextView) box.findViewById(zaltenix.iasst.receiver.R.id.errorbox_msg)).getText().toString());
        box.findViewById(zaltenix.iasst.receiver.R.id.errorbox_close).performClick();
        assertTrue(box.isFinishing());

        // the back key goes to JavaScript as "AndroidBack"
        page.onBackPressed();
        // The device event emitter is cast to an EventRecorder so emitted events can be read;
        // element 0 of the last event is its name.
        DeviceEventManagerModule.EventRecorder events = (DeviceEventManagerModule.EventRecorder)
                js(page).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        assertEquals("AndroidBack", events.events.get(events.events.size() - 1)[0]);
    }

    @Test
    public void offlineTaskStartsInTheBackgroundOnlyWithADownloadedBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startAsHost();
        ReactBundleLoader.init(app);
        // An empty process list is set before any broadcast, and without a downloaded bundle the
        // broadcast's service must run no task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        assertNull(offlineTask(app));

        // a business zip without its index bundle: no bundle, and its version is fetched again
        JSONObject bussiness = server.settings("bundles").getJSONObject("bussiness");
        // The index entry is moved under another name, so the zip downloads but holds no index
        // bundle; the second scheduler, the failure one here, sets failed.
        Object index = bussiness.remove("bussiness/index.android.bundle");
        boolean[] failed = {false};
        try {
            bussiness.put("bussiness/other.bundle", index);
            ReactBundleLoader.getBundle(null, new TaskScheduler() {
                @Override
                public void onTick() {
                    failed[0] = true;
                }
            }, null);
            TestSupport.waitFor("bundle failed", () -> failed[0]);
        } finally {
            bussiness.remove("bussiness/other.bundle");
            bussiness.put("bussiness/index.android.bundle", index);
        }
        // A failed download still leaves the service without a task.
        assertNull(offlineTask(app));

        boolean[] loaded = {false};
        // With the full zip back, the first scheduler ticks on success; afterwards the service
        // must run the "OfflineTask" task with a React context that exposes T1.
        ReactBundleLoader.getBundle(new TaskScheduler() {
            @Override
            public void onTick() {
                loaded[0] = true;
            }
        }, null, null);
        TestSupport.waitFor("bundle", () -> loaded[0]);
        OfflineTaskService service = offlineTask(app);
        assertEquals("OfflineTask", service.getRunningTask().getTaskKey());
        assertTrue(service.getTaskReactContext().getNativeModule("T1") instanceof T1Module);
    }

    /** The service a connectivity broadcast starts, started; null when it runs no task. */
    static OfflineTaskService offlineTask(Application app) {
        // A null intent is enough here, since only the service the receiver starts is checked, not
        // the broadcast's action.
        new NetworkReceiver().onReceive(app, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OfflineTaskService.class.getName(), started.getComponent().getClassName());
        // The service is built from the started intent and given one start command, so its running
        // task, if any, is set before the null check.
        OfflineTaskService service = Robolectric.buildService(OfflineTaskService.class, started).create().startCommand(0, 1).get();
        return service.getRunningTask() == null ? null : service;
    }
}
