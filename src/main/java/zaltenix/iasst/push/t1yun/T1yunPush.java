package zaltenix.iasst.push.t1yun;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.push.PushClient;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.server.TcpService;

/**
 * PushClient backed by the app's own TCP service rather than a vendor SDK; account binding goes
 * through the login view instead of a push channel.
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
        // The account argument is only logged; binding is left to the login flow, which gets no
        // completion callback here.
        T1LoginController.loginView.showLoginView((TaskScheduler) null);
    }

    @Override
    public void unbindAccount(String account) {

    }
}
