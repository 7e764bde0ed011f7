// Stand-in for React Native's DefaultHardwareBackBtnHandler: what back does when JavaScript leaves it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
