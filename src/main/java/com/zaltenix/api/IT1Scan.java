/*
 * Receives scan outcomes from T1Component.ShowScanView: the result text, a failure or a cancel.
 */
package com.zaltenix.api;

public interface IT1Scan {
    void onSuccess(String result);
    void onFail();
    void onCancel();
}
