// Stand-in for the Tencent XG push SDK's XGPushManager: registers this device under a token made
// from the app and device and remembers the bound accounts; it reaches no push server, so no
// message ever arrives. Results come back later on the main thread, as from the real service.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final Set<String> accounts = new LinkedHashSet<>();

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        XGPushConfig.token = UUID.nameUUIDFromBytes(("xg:" + context.getPackageName() + ":" + androidId).getBytes())
                .toString().replace("-", "");
        log("registerPush " + XGPushConfig.token);
        succeed(callback);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        accounts.add(account);
        log("bindAccount " + account);
        succeed(callback);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        accounts.remove(account);
        log("delAccount " + account);
        succeed(callback);
    }

    /** The accounts bound to this device. */
    public static Set<String> getBoundAccounts() {
        return accounts;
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
