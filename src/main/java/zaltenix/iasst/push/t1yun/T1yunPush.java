package zaltenix.iasst.push.t1yun;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltenix.api.bridge.T1APITcpService;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.push.PushClient;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.server.TcpService;

/**
 * PushClient backed by the app's own TCP service rather than a vendor SDK; binding an account
 * connects the push socket with the session of that login.
 */
public class T1yunPush implements PushClient {
    private final String tag = "T1yunPush";

    public T1yunPush(Context context) {
        Log.i(tag, "before startService");
        // Starts the service only when it is not already running, so building this client
        // repeatedly never issues a second startService.
        if (!TcpService.IsRunning(context)) {
            Log.i(tag, "startService");
            Intent intent = new Intent(context, TcpService.class);
            context.startService(intent);
        } else {
            Log.i(tag, "startService isRunning");
        }
    }

    @Override
    public void bindAccount(String account) {
        Log.d(tag, "BindAccount: " + account);
        // The account argument is only logged; the push socket of T1APITcpService signs in with the
        // session just made, which is stored for a restart of the service in a cold process.
        LocalDataStore.put("t1Server", ApiClient.baseUrl);
        LocalDataStore.put("t1Token", ApiClient.token);
        LocalDataStore.put("packageName", AppContext.context.getPackageName());
        if (!T1APITcpService.IsRunning()) {
            AppContext.context.startService(new Intent(AppContext.context, T1APITcpService.class));
        }
    }

    @Override
    public void unbindAccount(String account) {

    }
}
