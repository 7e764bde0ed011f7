// Stand-in for the Aliyun push SDK's PushServiceFactory: holds the app's one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService cloudPushService;

    public static void init(Context context) {
        if (cloudPushService == null) cloudPushService = new CloudPushService();
    }

    /** Null until init has run. */
    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
