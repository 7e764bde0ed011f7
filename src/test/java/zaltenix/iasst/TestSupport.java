package zaltenix.iasst;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltenix.api.T1Client;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.location.LocationHelper;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.react.Exceptions.ExceptionHandle;
import zaltenix.iasst.receiver.CrashHandler;
import zaltenix.iasst.receiver.ErrorReporter;
import zaltenix.iasst.receiver.MainActivity;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.UpdateManager;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1InfoApi;
import zaltenix.iasst.t1.server.CrashReporter;
import zaltenix.iasst.t1.view.Login.T1LoginView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1ListView;

/**
 * Shared test plumbing: the local server, starting the app from its launcher or as a host does,
 * waiting on the main looper, and what the screen shows.
 */
public final class TestSupport {
    /**
     * Started on first use by server() and kept for the rest of the JVM. Nothing here stops it.
     */
    private static LocalServer server;
    /** Classes of the activities the app opened since the last start, in order. */
    public static final List<Class<?>> opened = new ArrayList<>();
    /** The activity the app opened last. */
    public static Activity last;

    /** The local server, one per test JVM; the fixed hosts of the code point at it. */
    public static synchronized LocalServer server() {
        // The code's hosts are pointed at the server only on the first call. Later calls return
        // the same server and leave those fields as they are.
        if (server == null) {
            try {
                server = LocalServer.start();
            } catch (IOException e) {
                // If the server cannot start, every test that needs it fails with this unchecked
                // error.
                throw new IllegalStateException(e);
            }
            T1Client.debugInfoUrl = T1Client.releaseInfoUrl = server.url();
            CrashHandler.logServer = CrashReporter.logServer = ErrorReporter.logServer = ExceptionHandle.logServer = server.url();
            UpdateManager.serverUrl = server.url();
        }
        return server;
    }

    /** As in a new process: no screens or pending opens of the last start (the stored data stays). */
    private static void newProcess() {
        // Comes first so the code's fixed hosts already point at the local server before any
        // screen starts.
        server();
        opened.clear();
        // Only the cached instance is dropped. What it stored is kept, as across a real restart.
        LocalDataStore.instance = null;
        AppContext.activities.clear();
        BaseActivity.callbacks.clear();
    }

    /**
     * Starts the app from its launcher, with the fixed server url or, when null, the company-code
     * login; a phone-state prompt is answered "denied".
     */
    public static Activity launch(String serverUrl) {
        newProcess();
        // Cleared so a url or token left by an earlier test cannot carry into this start.
        T1InfoApi.baseUrl = "";
        ApiClient.token = null;
        // A fixed device id, so anything the app derives from it is the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1ec7ed");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (serverUrl != null) intent.putExtra("serverUrl", serverUrl);
        // setup() runs create, start and resume, so any permission prompt has been asked by the
        // time it is read below.
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Null means the app asked for nothing and the start goes on untouched.
        if (asked != null)
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return main;
    }

    /**
     * Starts the T1 screens as a host app does (T1API.Init, InitNetwork): AppContext on the host's
     * activity, the server url and a token the host got from the server for zhangsan.
     */
    public static Activity startAsHost() throws Exception {
        newProcess();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // AppContext is bound to the host's activity, not to one of the app's own screens.
        AppContext.init(host, host.getApplicationContext());
        // The token is fetched from the local server over HTTP, as a host would get it, rather
        // than written here.
        try (InputStream in = new URL(server.url() + "/api/getToken?user=zhangsan&encryptpsw=123456").openStream()) {
            ApiClient.token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
        ApiClient.baseUrl = server.url();
        return host;
    }

    /** Fills in the login screen (once it is in front) and taps login. */
    public static T1LoginView logIn(String user, String password) {
        // The launcher reaches the login screen through an intent. waitFor builds that screen, so
        // the fields are touched only afterwards.
        waitFor("login screen", () -> screen() instanceof T1LoginView);
        T1LoginView login = (T1LoginView) screen();
        login.usernameText.setText(user);
        login.passwordText.setText(password);
        login.loginButton.performClick();
        return login;
    }

    /** Starts the app on the local server and logs in; returns once the index opened and its requests are done. */
    public static void logInToIndex(String user, String password) {
        launch(server().url());
        logIn(user, password);
        // Any opened class whose simple name contains IndexView counts as the index.
        waitFor("index", () -> opened.stream().anyMatch(c -> c.getSimpleName().contains("IndexView")));
        // The index screen sends its own requests when it opens. settle lets them finish so the
        // test starts from a quiet screen.
        settle();
    }

    /** Drops what a test added to a server list (ids starting with "T"), so other tests see the data as given. */
    public static void dropAdded(JSONArray list, String idKey) throws Exception {
        // Walks backwards so a removal does not shift entries still to be checked. Every entry
        // must hold idKey as a string, or getString throws.
        for (int i = list.length() - 1; i >= 0; i--)
            if (list.getJSONObject(i).getString(idKey).startsWith("T")) list.remove(i);
    }

    /** The device is at a known place, with another one nearby. */
    public static void placeHere() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before anything else so the app's location permission check passes when it reads
        // the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        List<Address> places = new ArrayList<>();
        // Two addresses. i=1 gives about 31.23, 121.47, the device's own spot; i=2 gives about
        // 31.24, 121.48 nearby.
        for (int i = 1; i <= 2; i++) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, "上海市中山路" + i + "号");
            a.setLatitude(31.22 + i / 100.0);
            a.setLongitude(121.46 + i / 100.0);
            places.add(a);
        }
        // A fresh Geocoder is set on LocationHelper so the canned addresses below are the ones the
        // app gets.
        LocationHelper.geocoder = new Geocoder(app);
        shadowOf(LocationHelper.geocoder).setFromLocation(places);
    }

    /** Idles the main looper, opening the activities the app starts, until cond holds (20 s at most). */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The deadline uses wall-clock time because HTTP threads run in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Robolectric only records started activities. Each one is built here so the app's
            // flow from screen to screen goes on.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An implicit intent, such as one for the camera, has no component and no class to
                // build.
                if (next.getComponent() == null) continue; // another app's screen
                opened.add(activityClass(next));
                // last is replaced by each new screen. Idling after each build lets that screen
                // start the next one in the same pass.
                last = Robolectric.buildActivity(activityClass(next), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (cond.getAsBoolean()) return;
            // The message lists the visible texts so a timeout shows what the screen held.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + texts());
            try {
                // A short sleep gives the HTTP threads time between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until no HTTP request of the app is running and the main looper is idle, for 100 ms on
     * end: a finished request's JSON is parsed on a thread of its own before its callback is posted.
     */
    public static void settle() {
        // Held in an array so the lambda can update it. 0 means quiet has not been seen yet.
        long[] since = {0};
        waitFor("requests", () -> {
            boolean quiet = HttpHelper.pendingRequests.stream().allMatch(h -> h.isFinished() || h.isCancelled())
                    && shadowOf(Looper.getMainLooper()).isIdle();
            // Any activity resets the window, so the 100 ms must be unbroken.
            if (!quiet) since[0] = 0;
            else if (since[0] == 0) since[0] = System.currentTimeMillis();
            // For example, if quiet is first seen at t=1000 ms, this holds from t=1100 ms on,
            // provided nothing starts meanwhile.
            return quiet && System.currentTimeMillis() - since[0] >= 100;
        });
    }

    /** The screen in front, as the app tracks it. */
    public static Activity screen() {
        // This is the app's own record of the front screen, not Robolectric's. A screen counts
        // only once the app has set it there.
        return AppContext.activity;
    }

    /** The screen in front once it is a cls and ready. */
    public static <V extends Activity> V screen(Class<V> cls, Predicate<V> ready) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(screen()) && ready.test(cls.cast(screen())));
        return cls.cast(screen());
    }

    /** A form screen once its data is shown. */
    public static <V extends T1CreateView> V form(Class<V> cls) {
        // A form that shows the load-failed text never counts as ready, so waiting on it times out
        // instead of returning.
        return screen(cls, v -> !shows("加载中…") && !shows("加载失败，点击重试"));
    }

    /** Opens a screen as the framework does and returns the instance its callback got. */
    public static <V> V open(Class<V> cls) {
        final List<V> got = new ArrayList<>();
        BaseActivity.startView(new Callback2<V>() {
            @Override
            public void onResult(V view) {
                got.add(view);
            }
        }, cls);
        // The callback runs only once the screen is built, and waitFor is what builds started
        // screens.
        waitFor(cls.getSimpleName(), () -> !got.isEmpty());
        return got.get(0);
    }

    /** Taps the save button of a form. */
    public static void save(T1CreateView form) throws InterruptedException {
        // a button takes one tap a second (ClickThrottle)
        Thread.sleep(1100);
        form.findViewById(R.id.createViewSaveButton).performClick();
        // Waits for the save's request and any screen it opens before the test checks the result.
        settle();
    }

    /** Taps the button (of a bottom bar) showing this text. */
    public static void button(String text) throws InterruptedException {
        // The tap goes to the label's parent, so the matching label must sit directly inside the
        // view that handles the tap.
        Thread.sleep(1100); // a button takes one tap a second (ClickThrottle)
        ((View) find(screen().getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()), TextView.class).getParent()).performClick();
        settle();
    }

    /** Texts (or hints of empty fields) of the visible views of the screen in front. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        if (screen() != null) collect(screen().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not visible skips its whole subtree, so texts inside it are never listed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field contributes its hint, so a blank input still shows up as its prompt.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static boolean shows(String text) {
        // Whole-text match: a text that merely contains the string does not count.
        return texts().contains(text);
    }

    public static String toast() {
        // The latest toast of the run so far, or null if there is none. An older toast keeps
        // answering until a newer one shows.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown text input of the screen in front whose hint starts so; null if none. */
    public static EditText input(String hint) {
        // The first match in depth-first order wins.
        for (View v : views(screen().getWindow().getDecorView()))
            if (v instanceof EditText && v.isShown() && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().startsWith(hint))
                return (EditText) v;
        return null;
    }

    /** The row of the form in front whose title is this text. */
    public static ViewGroup cell(String title) {
        T1CreateView form = (T1CreateView) screen();
        // Inputs are skipped so that a field whose text equals the title is not taken for its
        // label.
        View c = find(form.firstTabFlipper, v -> v instanceof TextView && !(v instanceof EditText)
                && title.equals(((TextView) v).getText().toString()), View.class);
        while (((View) c.getParent()).getParent() != form.firstTabFlipper) c = (View) c.getParent();
        return (ViewGroup) c;
    }

    /** The list row showing this title. */
    public static View row(T1ListView list, String title) {
        // Only rows the ListView has laid out are searched. A row scrolled out of view is not
        // found.
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View r = list.listView.getChildAt(i);
            TextView t = r.findViewById(R.id.listViewCellTitle);
            if (t != null && title.equals(t.getText().toString())) return r;
        }
        throw new AssertionError("no row " + title);
    }

    public static <T extends View> T find(View root, Predicate<View> test, Class<T> cls) {
        // The root itself is tested too. No match is a test failure, never a null.
        for (View v : views(root)) if (test.test(v)) return cls.cast(v);
        throw new AssertionError("not found in " + root);
    }

    /** The view and all views under it. */
    public static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        // Pre-order: the root comes before its children, and each subtree follows child order.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // an intent names its screen by class name; Robolectric builds it from the class
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
