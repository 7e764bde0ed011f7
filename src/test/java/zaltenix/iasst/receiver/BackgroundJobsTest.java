/*
 * Checks background work started by the launcher against a local server. The update test registers
 * a downloads provider package and grants storage writing. It accepts the update offer, marks the
 * recorded download request successful and broadcasts completion, then expects an install intent.
 * The crash tests pass exceptions to the default uncaught exception handler from a looper thread,
 * a plain thread and the test thread, and wait for reports of type 53000. A login that reaches a
 * page with no index then yields a type 54000 error report. The log test starts LogService, writes
 * a log line, and follows the splash's log button to the file list and then the text viewer.
 */
package zaltenix.iasst.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.ListView;

import com.zaltenix.api.T1Update;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.log.LogListView;
import zaltenix.iasst.base.log.LogWebView;
import zaltenix.iasst.react.splashscreen.SplashScreen;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.view.Login.T1LoginView;

/** The update check, crash and error reports, and the log service with its viewer. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    final LocalServer server = TestSupport.server();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateCheckOffersDownloadsAndInstallsTheNewerVersion() throws Exception {
        // The downloads provider package is installed and set to its default enabled state, so a
        // lookup of that package finds it.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        app.getPackageManager().setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called before launch; the finally block sets T1Update.current back to null so no
        // instance outlasts this test.
        T1Update.GetInstance();
        try {
            TestSupport.launch(server.url());
            // The offer dialog appears some time after launch, so the test polls for any alert
            // dialog.
            TestSupport.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            T1Update.current = null;
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_update_title), shadowOf(offer).getTitle().toString());
        assertEquals("当前版本：1.0.1，最新版本：1.1.2，是否立即更新？", shadowOf(offer).getMessage().toString());
        // on the devices the app targets (API 28) the download may go to a folder of its own; the
        // download manager of API 29+ refuses that for apps on scoped storage
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field that all later code reads, so it is changed only around the
        // click and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs whatever the click posted before the download request is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // the system download manager fetches the package the app asked for, and reports it done
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(UpdateManager.downloadId);
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
        assertEquals(server.url() + "/update/Release/iasst.apk", download.getUri().toString());
        // Fetching the same URL shows that the server serves a ZIP-based package, which begins
        // with the bytes "PK".
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            assertEquals("PK", new String(in.readAllBytes(), 0, 2, "UTF-8"));
        }
        // Robolectric never completes a download, so the status is set by hand and the completion
        // broadcast is sent with the same id.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpdateManager.downloadId));
        shadowOf(Looper.getMainLooper()).idle();

        // Skips started activities until one with ACTION_VIEW; if none is found, install is null
        // and the next line throws.
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/T1/iasst.apk"));
    }

    @Test
    public void crashAndErrorReachTheServer() throws Exception {
        // the launcher installs the crash handler (not a debug build); a looper thread then dies, and
        // the runtime hands the exception to it (under Robolectric a dead looper takes no more
        // messages, so the thread is kept)
        TestSupport.launch(server.url());
        // A HandlerThread supplies a looper, so the exception can be raised from a task posted to
        // that thread.
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        // The handler is called from inside the posted task, so the worker is the current thread
        // it sees.
        new Handler(worker.getLooper()).post(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃")));
        // A crash report is a log of type 53000 whose data.errormsg contains the message;
        // optJSONObject skips logs that have no data object.
        TestSupport.waitFor("crash report", () -> server.logs().stream().anyMatch(l -> l.optString("type").equals("53000")
                && l.optJSONObject("data") != null && l.optJSONObject("data").optString("errormsg").contains("测试崩溃")));
        // Quit only after the report arrives, keeping the thread alive while the handler works.
        worker.quit();

        // the login goes on to the old index (the site has no index page): an error report
        long before = server.logs().stream().filter(l -> l.optString("type").equals("54000")).count();
        TestSupport.logIn("zhangsan", "123456");
        TestSupport.waitFor("error report", () -> server.logs().stream().filter(l -> l.optString("type").equals("54000")).count() > before);
        // The newest log is taken as the error report just counted.
        JSONObject error = server.lastLog().getJSONObject("data");
        assertEquals("进入旧版页面", error.getString("title"));
        assertEquals(server.url(), error.getString("t1server"));
        assertEquals(app.getPackageName(), error.getString("appID"));
    }

    @Test
    public void crashOnAPlainThreadAndOnTheMainThreadReachTheServer() throws Exception {
        // a thread without a looper dies; the runtime hands the exception to the launcher's crash handler
        TestSupport.launch(server.url());
        // An exception thrown from run with no handler set on this thread goes to the default
        // uncaught exception handler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("后台线程崩溃");
        });
        worker.start();
        // The handler runs on the dying thread itself, so join returns only after it has been
        // called.
        worker.join();
        // The test thread's crash is passed to the handler directly, because throwing here would
        // fail the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("主线程崩溃"));
        // Each report is awaited separately, so the two may reach the server in either order.
        for (String crash : new String[]{"后台线程崩溃", "主线程崩溃"})
            TestSupport.waitFor(crash, () -> server.logs().stream().anyMatch(l -> l.optString("type").equals("53000")
                    && l.optJSONObject("data") != null && l.optJSONObject("data").optString("errormsg").contains(crash)));
    }

    @Test
    public void logServiceWritesLogsThatTheViewerShows() {
        // Switched off again in finally, so other tests run with logging off.
        AppContext.logEnabled = true;
        // Restored in finally with System.setOut, so any change made to standard output during the
        // test does not outlast it.
        PrintStream out = System.out;
        ServiceController<LogService> service = null;
        try {
            TestSupport.launch(server.url());
            Intent started = shadowOf(app).getNextStartedService();
            while (!started.getComponent().getClassName().equals(LogService.class.getName())) started = shadowOf(app).getNextStartedService();
            service = Robolectric.buildService(LogService.class, started).create();
            // ShadowLog prints every Log call to this stream, so the Log.i line below also goes to
            // System.out.
            ShadowLog.stream = System.out;
            Log.i("js", "日志测试 一行");

            // the splash's log button opens the list of this run's log files
            TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1LoginView);
            SplashScreen.show(TestSupport.screen());
            // Idling lets the splash dialog appear before its log button is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.launchscreen_log).performClick();
            TestSupport.waitFor("log list", () -> TestSupport.screen() instanceof LogListView);
            LogListView list = (LogListView) TestSupport.screen();
            TestSupport.waitFor("log rows", () -> list.getItems().size() > 0);
            String name = list.getItems().get(0).file.getName();
            // The expected name is a four-digit year, two-digit month and day, a space, six
            // digits, then "_1.log".
            assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d \\d{6}_1\\.log"));

            ListView rows = list.listView;
            // Adapter positions include header rows, so the first data row sits at index
            // getHeaderViewsCount().
            int first = rows.getHeaderViewsCount();
            rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, 0);
            TestSupport.waitFor("log text", () -> TestSupport.screen() instanceof LogWebView);
            ShadowWebView.LoadData shown = shadowOf(((LogWebView) TestSupport.screen()).webView).getLastLoadData();
            assertTrue(shown.data.contains("日志测试 一行\n")); // each line keeps its break
            assertEquals("text/plain", shown.mimeType);
            assertEquals("UTF-8", shown.encoding);
        } finally {
            // Hidden even after a failure, on whichever screen is current.
            SplashScreen.hide(TestSupport.screen());
            AppContext.logEnabled = false;
            ShadowLog.stream = null;
            // The check is needed because the failure may have come before the service was
            // created.
            if (service != null) service.destroy();
            System.setOut(out);
        }
    }
}
