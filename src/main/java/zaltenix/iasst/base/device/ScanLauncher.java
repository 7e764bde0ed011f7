/*
 * Starts the barcode scanning activity once camera permission is granted, and routes its outcome
 * to the caller's callbacks. The three callbacks are handed to CaptureActivity through its static
 * setter, and that activity reports the scanned text or the cancel or failure.
 */
package zaltenix.iasst.base.device;

import android.Manifest;
import android.content.Intent;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.device.zxing.activity.CaptureActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class ScanLauncher {
    /**
     * If permission is denied, a toast is shown and failCallback runs if it is set; the scanner is
     * not started.
     */
    public static void startScan(final Callback2<String> resultCallback, final TaskScheduler cancelCallback, final TaskScheduler failCallback) {
        PermissionManager.requestPermission(Manifest.permission.CAMERA, PermissionManager.FOURTH_REQUEST_CODE, new TaskScheduler() {
            @Override
            public void onTick() {
                Intent intent = new Intent(AppContext.activity, CaptureActivity.class);
                // The intent carries no callbacks, so they are set on CaptureActivity before it is
                // started.
                CaptureActivity.setCallbacks(resultCallback, cancelCallback, failCallback);
                AppContext.activity.startActivity(intent);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_camera_permissionfail));
                if (failCallback != null) {
                    failCallback.onTick();
                }
            }
        });
    }
}
