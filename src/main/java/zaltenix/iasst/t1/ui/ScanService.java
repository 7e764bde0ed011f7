/*
 * authenticate starts a scan through ScanLauncher, except in AppContext test mode. There,
 * onSuccess gets a fixed result at once, and onClose and onFailed are not called.
 */
package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.ScanLauncher;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

public class ScanService extends ScanLauncher {
    public static void authenticate(Callback2<String> onSuccess, TaskScheduler onClose, TaskScheduler onFailed)
    {
        if (AppContext.testMode)
            onSuccess.onResult("1001α123456");
        else
            ScanLauncher.startScan(onSuccess, onClose, onFailed);
    }
}
