/*
 * Stores values in LocalDataStore under keys scoped by prefix and the current token; e.g. prefix
 * "a", token "T" and key "k" give "a_T_k". Values saved under one token are therefore not found
 * after the token changes.
 */
package zaltenix.iasst.t1.net;

import zaltenix.iasst.common.LocalDataStore;

public class LocalStorage {
    public static String prefix = "";
    public static void put(String key, String value) {
        LocalDataStore.put(String.format("%s_%s_%s", prefix, ApiClient.token, key), value);
    }

    public static String get(String key) {
        return LocalDataStore.get(String.format("%s_%s_%s", prefix, ApiClient.token, key));
    }
}
