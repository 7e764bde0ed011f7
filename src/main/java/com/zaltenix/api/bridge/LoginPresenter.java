/*
 * Extends the login controller to report session events to an optional IT1Login listener.
 * applySession stores the model's user id as the local storage prefix and its token on ApiClient,
 * then hands the base URL and token to the listener. login and reloadAccount call the base
 * behaviour first and notify the listener afterwards.
 */
package com.zaltenix.api.bridge;

import com.zaltenix.api.IT1Login;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.login.T1LoginController;

public class LoginPresenter extends T1LoginController {
  private IT1Login loginListener;

  public LoginPresenter(IT1Login listener) {
    loginListener = listener;
  }

  @Override
  protected void applySession() {
    LocalStorage.prefix = ((LoginModel) model).userId;
    ApiClient.token = ((LoginModel) model).token;
    if (loginListener != null) loginListener.onLoginSuccess(ApiClient.baseUrl, ApiClient.token);
  }

  @Override
  public void login(Boolean isQuick, TaskScheduler callback) {
    super.login(isQuick, callback);
    if (loginListener != null) loginListener.onShowIndexView(isQuick);
  }

  @Override
  public void reloadAccount() {
    super.reloadAccount();
    if (loginListener != null) loginListener.onLogout();
  }
}
