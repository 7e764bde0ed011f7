// Stand-in for the Baidu map SDK's SDKInitializer: the SDK's native map engine does not run here,
// so there is nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
