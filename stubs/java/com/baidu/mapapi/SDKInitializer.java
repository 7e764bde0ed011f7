// Stand-in for the Baidu map SDK's SDKInitializer: the SDK's native map engine does not run here,
// so initializing only keeps the application context the map SDK would use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return applicationContext;
    }
}
