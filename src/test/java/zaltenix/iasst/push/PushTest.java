/*
 * Drives push messages from a local server to notifications and to the screens those notifications
 * open. The first test logs in and finds the TCP push service among the started services. It
 * builds that service while the process looks backgrounded, then waits for the socket's enable
 * frame carrying the token. The server then adds two notices and submits a bill for approval, and
 * each resulting notification is opened. The second test hands a vendor text message straight to
 * PushManager and checks the notification icon and the detail screen. toBackground, notification
 * and open are shared helpers: mark the process cached, wait for a notification by its text, then
 * replay its content intent.
 */
package zaltenix.iasst.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.tencent.android.tpush.XGPushTextMessage;
import com.zaltenix.api.T1Push;
import com.zaltenix.api.bridge.T1APITcpService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.server.TcpService;
import zaltenix.iasst.t1.server.view.T1DisplayView;
import zaltenix.iasst.t1.server.view.T1NoticeDetailView;
import zaltenix.iasst.t1.view.Login.T1LoginView;

/** Push messages become notifications that open their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The local server both tests launch against and that get sends its requests to.
     */
    final LocalServer server = TestSupport.server();
    final Application app = RuntimeEnvironment.getApplication();

    /** The user leaves the app (the push screens are for a process in the background). */
    void toBackground() {
        // A single running-process entry for this package and pid replaces whatever the activity
        // manager shadow reported before.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED makes any code reading the running processes see this app as not in
        // the foreground.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    Notification notification(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications can be posted after the triggering call returns, so this polls; a match
        // needs the content text to equal the whole given text.
        TestSupport.waitFor("notification " + text, () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> text.equals(shadowOf(n).getContentText().toString())));
        // The first notification with exactly this text, which lets a test tap one notice when
        // several are posted.
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> text.equals(shadowOf(n).getContentText().toString())).findFirst().get();
    }

    /** Taps the notification: the activity of its intent opens. */
    Intent open(Notification n) {
        // The intent saved in the PendingIntent is what a tap would send.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // Cleared so that opened records only what this tap starts.
        TestSupport.opened.clear();
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return intent;
    }

    @Test
    public void noticeAndApprovalArriveOnTheSocketAndOpenTheirScreens() throws Exception {
        // a host starts the T1yun push; the login binds the account, which connects the socket
        TestSupport.launch(server.url());
        T1Push.GetInstance().StartT1yunPush(app);
        TestSupport.logIn("zhangsan", "123456");
        TestSupport.waitFor("login", () -> ApiClient.token != null);
        TestSupport.settle();
        // the login screen did not come back after the login
        assertEquals(1, TestSupport.opened.stream().filter(T1LoginView.class::isAssignableFrom).count());
        // Started services come off a queue in order; the loop skips to the TCP push service and
        // ends with null if it never started, which assertNotNull then reports.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(T1APITcpService.class.getName()))
            started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        toBackground();
        // Robolectric does not run a started service by itself; building it from the recorded
        // intent and calling create runs its onCreate.
        ServiceController<T1APITcpService> service = Robolectric.buildService(T1APITcpService.class, started).create();
        try {
            // The connection counts as made once the server has seen an /Msg/Enable frame whose
            // token is the current token prefixed with "00".
            TestSupport.waitFor("socket", () -> server.pushFrames().stream().anyMatch(f -> f.optString("api").equals("/Msg/Enable")
                    && f.optString("token").equals("00" + ApiClient.token)));

            // two notices for the user, and a new bill sent for approval to them (the module's approver)
            server.addNotice("U001", "放假通知", "五一放假三天");
            server.addNotice("U001", "消防演练", "周三下午演练");
            String order = "{\"BillNo\":{\"value\":\"SO009\",\"text\":\"SO009\"},\"Customer\":{\"value\":\"C002\",\"text\":\"北方实业\"},"
                    + "\"OrderDate\":{\"value\":\"2019-05-09\",\"text\":\"2019-05-09\"}}";
            // Creates an order through the server's data API with the JSON URL-encoded; the new
            // record's id is read from data.Id.
            String id = get("/apiData/create?itemType=order&token=" + ApiClient.token + "&dataString=" + URLEncoder.encode(order, "UTF-8"))
                    .getJSONObject("data").getString("Id");
            // Submitting the new id into the workflow is what leads to the approval push checked
            // below.
            JSONObject submitted = get("/apiWF/multiSubmit?itemTypeId=order&idSet=" + id + "&token=" + ApiClient.token);
            assertTrue(submitted.toString(), submitted.getBoolean("success"));

            // each notice opens itself, not the newest one
            Intent notice = open(notification("放假通知"));
            assertEquals(T1NoticeDetailView.class.getName(), notice.getComponent().getClassName());
            TestSupport.waitFor("notice", () -> TestSupport.shows("五一放假三天"));
            open(notification("消防演练"));
            TestSupport.waitFor("other notice", () -> TestSupport.shows("周三下午演练"));

            Intent bill = open(notification("销售订单 SO009"));
            assertEquals(T1DisplayView.class.getName(), bill.getComponent().getClassName());
            TestSupport.waitFor("bill", () -> TestSupport.shows("SO009") && TestSupport.shows("北方实业"));
            // The wait ends only when the server holds no pending pushes for U001.
            TestSupport.waitFor("acks", () -> server.pendingPush("U001") == 0);
        } finally {
            // Runs even when an assertion fails, so neither the service nor TcpService.tryTask
            // stays active into later tests.
            service.destroy();
            TcpService.tryTask.cancel();
        }
    }

    @Test
    public void otherMessageOpensThePushDetailWithTheHostsIcons() {
        TestSupport.launch(server.url());
        // Two drawables are given; the assertion below expects the second as the notification's
        // small icon.
        T1Push.GetInstance().SetNotificationIcon(R.drawable.t1_icon, R.drawable.t1_icon_24);
        toBackground();
        // a vendor push hands on a message of another type; without a restored login it is shown as it came
        PushManager.getInstance().onReceiveMessage(app,
                new PushMessage(new XGPushTextMessage("会议提醒", "{\"content\":\"下午三点开会\",\"msgId\":\"7\",\"msgType\":\"3\"}")));
        Notification n = notification("下午三点开会");
        assertEquals(R.drawable.t1_icon_24, n.icon);

        Intent detail = open(n);
        assertEquals(PushDetailView.class.getName(), detail.getComponent().getClassName());
        TestSupport.waitFor("detail", () -> TestSupport.shows("会议提醒") && TestSupport.shows("下午三点开会"));
    }

    /**
     * GETs a path on the local server and parses the body as UTF-8 JSON; try-with-resources closes
     * the stream.
     */
    JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            JSONObject o = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            assertNotNull(o);
            return o;
        }
    }
}
