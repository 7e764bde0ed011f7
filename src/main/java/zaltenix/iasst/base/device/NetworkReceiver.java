/*
 * Reacts to connectivity broadcasts in two ways. When the app is not in the foreground and a
 * network is connected, it starts OfflineTaskService and takes the headless JS wake lock. It also
 * debounces a type check: each broadcast cancels the pending check and schedules a new one two
 * seconds later. Listeners are told only when the computed type (0 none, 1 mobile, 2 Wi-Fi)
 * differs from the last one seen. The pending task, the last type and the listener list are
 * static, so every receiver instance shares them.
 */
package zaltenix.iasst.base.device;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.react.service.OfflineTaskService;

public class NetworkReceiver extends BroadcastReceiver {
    static TimerTask pendingCheck;
    /**
     * Listeners are invoked on the Timer's background thread, not on the UI thread.
     */
    static List<Callback2<Integer>> listeners = new ArrayList<>();
    /**
     * Starts at -1, which getNetworkType never returns, so the first completed check always
     * notifies listeners.
     */
    static int lastNetworkType = -1;
    Timer timer = new Timer();

    public static void addListener(Callback2<Integer> listener) {
        listeners.add(listener);
    }

    public static void removeListener(Callback2<Integer> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean isBackground = !isAppInForeground(context);
        final boolean isOnline = isNetworkAvailable(context);

        Log.i("js", "NetworkReceiver onReceive isBackground=" + isBackground + ", isOnline=" + isOnline);

        if (isBackground && isOnline) {
            Log.i("js", "NetworkReceiver onReceive start js offline task");
            context.startService(new Intent(context, OfflineTaskService.class));

            HeadlessJsTaskService.acquireWakeLockNow(context);
        }

        // A null intent still reaches the service start above but skips the type check.
        if (intent == null) return;

        // Debounce example: with broadcasts at 0 s and 1 s, the second cancels the first task, so
        // only one check runs, at 3 s.
        if (pendingCheck != null) pendingCheck.cancel();

        // 延迟2秒再检查网络类型，类型变化时通知监听者
        pendingCheck = new TimerTask() {
            @Override
            public void run() {
                int newNetworkType = getNetworkType(context);
                if (newNetworkType != lastNetworkType) {
                    lastNetworkType = newNetworkType;
                    for (Callback2<Integer> listener : listeners) {
                        listener.onResult(newNetworkType);
                    }
                }
            }
        };

        timer.schedule(pendingCheck, 2000);
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Mobile is tested first, so when both mobile and Wi-Fi report CONNECTED the result is 1.
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 1;
        } else if(wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 2;
        }
        return 0;
    }

    public static int currentNetworkType() {
        return getNetworkType(AppContext.context);
    }



    /**
     * On Lollipop and later, returns true only if a running process named after this package has
     * foreground importance. On earlier versions, returns true when the top activity of the most
     * recent task belongs to this package.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(currentPackageName)) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if(tasks.isEmpty()){
                return false;
            }
            ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
            return runningTaskInfo.topActivity.getPackageName().equals(currentPackageName);
        }

        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
