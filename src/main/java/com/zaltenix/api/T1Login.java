/*
 * Login entry point. Init sets the company directory domain and creates a LoginPresenter with the
 * host's callbacks, and AutoLogin refreshes that presenter.
 */
package com.zaltenix.api;

import com.zaltenix.api.bridge.LoginPresenter;

import zaltenix.iasst.t1.net.T1InfoApi;

public class T1Login {
    private static T1Login current;
    private LoginPresenter ctler;

    private T1Login() {}

    public static T1Login GetInstance() {
        if(current == null)
            current = new T1Login();
        return current;
    }

    public void Init(String domain,IT1Login observer){
        // T1Client.Start keeps this domain.
        T1InfoApi.baseUrl = domain;
        ctler = new LoginPresenter( observer);
    }

    public void AutoLogin(){
        // Does nothing until Init has created the presenter.
        if(ctler != null)
            ctler.refresh();
    }
}
