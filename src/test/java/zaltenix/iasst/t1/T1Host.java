package zaltenix.iasst.t1;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.net.ApiClient;

/**
 * Starts the T1 screens as a host app does (T1API.Init, InitNetwork): AppContext on the host's
 * activity, the server url and a token the host got from the server for zhangsan.
 */
public final class T1Host {
    public static Activity start(LocalServer server) throws Exception {
        LocalDataStore.instance = null;
        TestSupport.set("zaltenix.iasst.base.presenter.Presenter", "opening", false);
        TestSupport.opened.clear();
        AppContext.activities.clear();
        BaseActivity.callbacks.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(host, host.getApplicationContext());
        try (InputStream in = new URL(server.url() + "/api/getToken?user=zhangsan&encryptpsw=123456").openStream()) {
            ApiClient.token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        }
        ApiClient.baseUrl = server.url();
        return host;
    }

    /** Drops what a test added to a server list (ids starting with "T"), so other tests see the data as given. */
    public static void clean(JSONArray list, String idKey) throws Exception {
        for (int i = list.length() - 1; i >= 0; i--)
            if (list.getJSONObject(i).getString(idKey).startsWith("T")) list.remove(i);
    }
}
