/*
 * Implements PushClient on top of CloudPushService: the constructor initialises the factory, takes
 * the service and registers the device, and the bind and unbind calls then go to that same
 * pushService instance. Construction must therefore happen before any binding call. Every SDK
 * outcome is only logged, so callers learn nothing of success or failure.
 */
package zaltenix.iasst.push.aliyun;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.push.PushClient;

public class AliyunPush implements PushClient {
    private final String tag = "AliPush";
    private CloudPushService pushService;

    public AliyunPush(Context context) {
        // The factory must be initialised with a Context before getCloudPushService can hand back
        // a usable service.
        PushServiceFactory.init(context);
        pushService = PushServiceFactory.getCloudPushService();
        // The log level is changed only for users who are not test users; test users keep the
        // SDK's default.
        if (!AppContext.isTestUser) pushService.setLogLevel(-1);
        // Registration is asynchronous: the constructor returns before the callback runs, and a
        // failure is only logged.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(tag, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(tag, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    @Override
    public void bindAccount(String account) {
        Log.d(tag, "BindAccount: " + account);
        // Binding is asynchronous, so this method returns before the service confirms the account.
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(tag, "BindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(tag, "BindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    @Override
    public void unbindAccount(String account) {
        Log.i(tag, "UnbindAccount");
        // The account argument is only used nowhere here: the SDK's unbindAccount takes only a
        // callback.
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(tag, "UnbindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(tag, "UnbindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
