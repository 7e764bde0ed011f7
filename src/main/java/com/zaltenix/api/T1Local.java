/*
 * Exposes LocalDataStore's string key-value storage to hosts; it is the same store T1Client uses
 * for the login icon.
 */
package com.zaltenix.api;

import zaltenix.iasst.common.LocalDataStore;

public class T1Local {
    /**
     * 将value的值保存到key中
     */
    public static void SetValue(String key, String value) {
        LocalDataStore.put(key, value);
    }

    /**
     * 获取key的值
     */
    public static String GetValue(String key) {
        return LocalDataStore.get(key);
    }
}
