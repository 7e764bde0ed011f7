// Stand-in for the Tencent XG push SDK's XGPushManager: registers this device under a token made
// from the app and device and accepts account bindings; it reaches no push server, so no message
// ever arrives. Results come back later on the main thread, as from the real service.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        XGPushConfig.token = UUID.nameUUIDFromBytes(("xg:" + context.getPackageName() + ":" + androidId).getBytes())
                .toString().replace("-", "");
        log("registerPush " + XGPushConfig.token);
        succeed(callback);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        log("bindAccount " + account);
        succeed(callback);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        log("delAccount " + account);
        succeed(callback);
    }

    private static void succeed(final XGIOperateCallback callback) {
        final String token = XGPushConfig.token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    private static void log(String message) {
        if (XGPushConfig.debug) Log.d("XGPushManager", message);
    }
}
