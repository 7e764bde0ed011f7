package com.zaltenix.api;

/**
 * Holds one ApiCallback; callback is never assigned here, so getCallback returns null.
 */
public class CallbackHolder {
    private ApiCallback callback;

    public ApiCallback getCallback() {
        return callback;
    }

    public static CallbackHolder instance;
}
