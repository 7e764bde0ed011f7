package zaltenix.iasst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.server.LocalServer;

/**
 * Shared test plumbing: the local server, starting the app from its launcher, waiting on the main
 * looper, and what the screen shows.
 */
public final class TestSupport {
    private static LocalServer server;
    /** Classes of the activities the app opened since the last launch, in order. */
    public static final List<Class<?>> opened = new ArrayList<>();

    /** The local server, one per test JVM; the fixed hosts of the code point at it. */
    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                server = LocalServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        set("com.zaltenix.api.T1Client", "debugInfoUrl", server.url());
        set("com.zaltenix.api.T1Client", "releaseInfoUrl", server.url());
        // the log and update hosts, where their classes are built
        for (String c : new String[]{"zaltenix.iasst.receiver.CrashHandler", "zaltenix.iasst.t1.server.CrashReporter",
                "zaltenix.iasst.receiver.ErrorReporter", "zaltenix.iasst.receiver.UpdateManager"}) {
            try {
                set(c, c.endsWith("UpdateManager") ? "serverUrl" : "logServer", server.url());
            } catch (IllegalStateException notBuilt) {
            }
        }
        return server;
    }

    /**
     * Starts the app from its launcher as a new process would (the stored data of this test
     * stays), with the fixed server url or, when null, the company-code login; a phone-state
     * prompt is answered "denied".
     */
    public static Activity launch(String serverUrl) {
        server();
        opened.clear();
        LocalDataStore.instance = null;
        AppContext.activities.clear();
        ((Map<?, ?>) get("zaltenix.iasst.base.list.BaseActivity", "callbacks")).clear();
        set("zaltenix.iasst.t1.net.T1InfoApi", "baseUrl", "");
        set("zaltenix.iasst.t1.net.ApiClient", "token", null);
        set("zaltenix.iasst.base.presenter.Presenter", "opening", false);
        set("com.zaltenix.api.T1StaticClient", "current", null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1ec7ed");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "zaltenix.iasst.receiver.MainActivity");
        if (serverUrl != null) intent.putExtra("serverUrl", serverUrl);
        Activity main = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        if (asked != null)
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return main;
    }

    /** Idles the main looper, opening the activities the app starts, until cond holds (20 s at most). */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) continue; // another app's screen
                opened.add(activityClass(next));
                Robolectric.buildActivity(activityClass(next), next).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + texts());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until no HTTP request of the app is running and the main looper is idle. */
    public static void settle() {
        waitFor("requests", () -> HttpHelper.pendingRequests.stream().allMatch(h -> h.isFinished() || h.isCancelled())
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The screen in front, as the app tracks it. */
    public static Activity screen() {
        return AppContext.activity;
    }

    /** Texts (or hints of empty fields) of the visible views of the screen in front. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        if (screen() != null) collect(screen().getWindow().getDecorView(), out);
        return out;
    }

    public static boolean shows(String text) {
        return texts().contains(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a static field (by names, so this class compiles whatever part of the app does). */
    public static void set(String cls, String field, Object value) {
        try {
            field(cls, field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(String cls, String field) {
        try {
            return field(cls, field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String cls, String field) throws ReflectiveOperationException {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }
}
