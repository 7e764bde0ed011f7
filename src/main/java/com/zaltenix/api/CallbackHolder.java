package com.zaltenix.api;

/**
 * Holds the host's ApiCallback, run after a consumer login has stored the new server URL ("t1url").
 */
public class CallbackHolder {
    private ApiCallback callback;

    public ApiCallback getCallback() {
        return callback;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public static CallbackHolder instance = new CallbackHolder();
}
