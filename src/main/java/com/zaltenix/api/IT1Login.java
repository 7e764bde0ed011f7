/*
 * Host callbacks for login events; T1Login.Init gives one to LoginPresenter.
 */
package com.zaltenix.api;

public interface IT1Login {
    //登录成功回调
    void onLoginSuccess(String user,String pwd);
    //登出回调
    void onLogout();
    //显示首页回调
    void onShowIndexView(Boolean isLogged);
}
