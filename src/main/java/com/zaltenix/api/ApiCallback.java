/*
 * Declares a single no-argument callback that a host implements to be invoked.
 */
package com.zaltenix.api;

public interface ApiCallback {
    void invoke();
}
