/*
 * Runs a callback once a runtime permission is held, asking the user first when needed. On Android
 * 6.0 and above, a missing permission makes requestPermission store the grant and deny callbacks
 * under the request code and start the system request from AppContext.activity. The result comes
 * back later through onPermissionGranted or onPermissionDenied, which look the callbacks up by
 * that same code. Otherwise the grant callback runs at once on the calling thread.
 */
package zaltenix.iasst.base.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import zaltenix.iasst.common.TaskScheduler;

public class PermissionManager {
    static Map<Integer, TaskScheduler> grantCallbacks;
    static Map<Integer, TaskScheduler> denyCallbacks;

    public static int PHONE_STATE_REQUEST_CODE = 1;
    public static int SECOND_REQUEST_CODE = 2;
    public static int THIRD_REQUEST_CODE = 3;
    public static int FOURTH_REQUEST_CODE = 4;

    public static void requestPermission(String permission, int requestCode, TaskScheduler grantCallback, TaskScheduler denyCallback) {
        //判断是否是6.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission= ContextCompat.checkSelfPermission(AppContext.context, permission);
            if (PackageManager.PERMISSION_GRANTED == checkPermission) {

            } else {//判断当前是否有权限   -1为无权限  0为有权限

                //保存回调函数
                if (grantCallbacks == null) grantCallbacks = new ArrayMap<>();
                // Keyed by request code, so a second pending request with the same code replaces
                // the first one's callbacks.
                grantCallbacks.put(requestCode, grantCallback);

                if (denyCallbacks == null) denyCallbacks = new ArrayMap<>();
                denyCallbacks.put(requestCode, denyCallback);

                //请求对应权限， 传入对应权限名和requestCode
                ActivityCompat.requestPermissions(AppContext.activity, new String[]{permission}, requestCode);
                return;
            }
        }//已有权限或低于6.0版本，直接执行grantCallback
        // Reached when the permission is already granted or the device is below 6.0. The deny
        // callback is never run on this path.
        if (grantCallback != null) grantCallback.onTick();
    }

    public static void onPermissionGranted(int requestCode) {
        if (grantCallbacks == null || !grantCallbacks.containsKey(requestCode)) return;
        TaskScheduler grantCallback = grantCallbacks.get(requestCode);
        if (grantCallback != null) grantCallback.onTick();
    }

    public static void onPermissionDenied(int requestCode) {
        if (denyCallbacks == null || !denyCallbacks.containsKey(requestCode)) return;
        TaskScheduler denyCallback = denyCallbacks.get(requestCode);
        if (denyCallback != null) denyCallback.onTick();
    }
}
