/*
 * Client variant bound to a fixed server URL: it keeps its own singleton and supplies
 * T1StaticLoginController to the inherited Start.
 */
package com.zaltenix.api;

import android.support.annotation.NonNull;

import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.login.T1StaticLoginController;

public class T1StaticClient extends T1Client {
    private String serverUrl;
    private static T1StaticClient current;

    private T1StaticClient(){}

    public static T1StaticClient GetInstance(@NonNull  String serverUrl) {
        if(current == null) {
            current = new T1StaticClient();
            // Only the first call's URL is kept; later arguments are ignored.
            current.serverUrl = serverUrl;
        }
        return current;
    }

    @Override
    protected T1LoginController CreateLoginController() {
        return new T1StaticLoginController(serverUrl);
    }
}
