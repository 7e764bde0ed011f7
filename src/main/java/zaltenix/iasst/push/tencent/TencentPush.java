/*
 * Implements PushClient with the static XGPushManager API: the constructor registers the device,
 * and the bind and unbind calls attach or remove an account. Results of all three calls are only
 * logged.
 */
package zaltenix.iasst.push.tencent;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.push.PushClient;

public class TencentPush implements PushClient {
    private final String tag = "TencPush";

    public TencentPush(Context context) {
        // Debug output follows AppContext.isTestUser and is set before registering.
        XGPushConfig.enableDebug(context, AppContext.isTestUser);
        // Registration is asynchronous; on success the callback's data is logged as the device
        // token.
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d(tag, "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d(tag, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    @Override
    public void bindAccount(String account) {
        Log.d(tag, "绑定账号: " + account);
        // Uses AppContext.context rather than the constructor's context, so that global must be
        // set when this is called.
        XGPushManager.bindAccount(AppContext.context, account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d(tag, "绑定账号成功");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d(tag, "绑定账号失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    @Override
    public void unbindAccount(String account) {
        Log.i(tag, "UnbindAccount: " + account);
        // Unlike bind, removal passes the same account string, so callers must hand in the account
        // that was bound.
        XGPushManager.delAccount(AppContext.context, account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d(tag, "解绑账号成功");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d(tag, "解绑账号失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }
}
