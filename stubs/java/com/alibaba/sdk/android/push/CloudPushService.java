// Stand-in for the Aliyun push SDK's CloudPushService: registers this device under an id made
// from the app and device and remembers the bound account; it reaches no push server, so no
// message ever arrives. Results come back later on the main thread, as from the real service.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int logLevel;
    private String account;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void register(Context context, CommonCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = UUID.nameUUIDFromBytes(("aliyun:" + context.getPackageName() + ":" + androidId).getBytes())
                .toString().replace("-", "");
        log("register " + deviceId);
        succeed(callback, deviceId);
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        log("bindAccount " + account);
        succeed(callback, account);
    }

    public void unbindAccount(CommonCallback callback) {
        String unbound = account;
        account = null;
        log("unbindAccount " + unbound);
        succeed(callback, unbound);
    }

    /**
     * Always reports onSuccess; the real service calls onFailed when a call to its server fails.
     */
    private void succeed(final CommonCallback callback, final String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    private void log(String message) {
        // -1 turns the SDK's logging off
        if (logLevel != -1) Log.i("CloudPushService", message);
    }
}
