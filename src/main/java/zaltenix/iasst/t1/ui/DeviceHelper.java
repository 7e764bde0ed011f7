/*
 * Gives CameraHelper's photo entry points the names used here. login takes a photo with type 1,
 * empty address text and no watermark. loginWithMode passes every option to takePhoto, and
 * registerWithMode passes them to pickPhoto. All three hand their callbacks through unchanged.
 */
package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.device.CameraHelper;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

public class DeviceHelper extends CameraHelper {

    public static void login(Callback2<PhotoResult> onSuccess, TaskScheduler onClose, TaskScheduler onFailed)
    {
        loginWithMode(onSuccess, onClose, onFailed, 1, "", WatermarkPosition.None);
    }

    public static void loginWithMode(Callback2<PhotoResult> onSuccess, TaskScheduler onClose, TaskScheduler onFailed, int photoType, String addressText, WatermarkPosition waterPosition)
    {
        CameraHelper.takePhoto(onSuccess, onClose, onFailed, photoType, addressText, waterPosition);
    }

    public static void registerWithMode(Callback2<PhotoResult> onSuccess, TaskScheduler onClose, TaskScheduler onFailed, int photoType, String addressText, WatermarkPosition waterPosition)
    {
        CameraHelper.pickPhoto(onSuccess, onClose, onFailed, photoType, addressText, waterPosition);
    }
}
