/*
 * Login controller for a backend whose URL is fixed when the controller is constructed, so there
 * is no company step. The form reads only the user name and password, and reload reads only the
 * cached login. startLogin goes straight to token validation, skipping the version and company
 * requests and the "t1url" comparison. restoreFields only logs out and refills the user name. The
 * inherited applySession, loadData and launch helper (a StaticLaunchController, via the
 * createHelper override) do the rest.
 */
package zaltenix.iasst.t1.login;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.launch.LaunchController;
import zaltenix.iasst.t1.launch.StaticLaunchController;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Login.T1StaticLoginView;

public class T1StaticLoginController extends T1LoginController {
    /**
     * The implicit super() call runs first and already sets instance, model, companyModel,
     * viewClass and helper, using this class's createHelper. The lines below then replace
     * instance, model and viewClass.
     */
    public T1StaticLoginController(@NonNull String baseUrl) {
        instance = this;
        this.model = new LoginModel();
        viewClass = T1StaticLoginView.class;
        // ApiClient.baseUrl is static, so this URL applies to every request from now on.
        // loginWithPassword later saves it as "t1url".
        ApiClient.baseUrl = baseUrl;
    }

    @Override
    protected LaunchController createHelper() {
        return new StaticLaunchController();
    }

    //#region UI
    @Override
    public void ensureLoginView(final TaskScheduler callback) {
        // Same early return as the parent: an already-visible view keeps its listener and runs the
        // callback at once.
        if (view != null && view == AppContext.activity) {
            if (callback != null) callback.onTick();
            return;
        }
        // Goes through showLoginView, which bypasses the parent's ensureLoginView, so only the
        // handler below (no company field) is attached.
        showLoginView(/*then*/new TaskScheduler() {
            @Override
            public void onTick() {
                if (callback != null) callback.onTick();
                view.loginButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        String username = view.usernameText.getText().toString();
                        String password = view.passwordText.getText().toString();
                        // The busy check comes before the user-name check. The password may be
                        // empty, as in the parent.
                        if(view.loginProgress.getVisibility()== View.VISIBLE){
                            ToastUtil.showToast(StringResources.getString(R.string.msg_logining));
                            return;
                        }
                        if (username.length() == 0) {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_login_inputusername));
                            return;
                        }

                        loginWithPassword(username, password);
                    }
                });
            }
        });
    }
    //#endregion

    //#region Launcher
    @Override
    public void reload(final TaskScheduler callback) {
        // Skips the company cache entirely. A cache miss shows the login view with the caller's
        // callback, and a hit runs applySession, loadData and a quick launch.
        model.loadCachedLogin(/*then*/new TaskScheduler() {
            @Override
            public void onTick() {
                applySession();
                loadData(/*then*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        // login一进来就开始launching
                        login(true,callback);
                    }
                });
            }
        }, /*login*/new TaskScheduler() {
            @Override
            public void onTick() {
                ensureLoginView(callback);
            }
        });
    }
    //#endregion

    //#region Login
    public void loginWithPassword(String username, String password) {
        // Sets the same busy flag as the parent's submitLogin. Only the failure handlers clear it;
        // success ends in view.goBack.
        view.loginButtonText.setVisibility(View.GONE);
        view.loginProgress.setVisibility(View.VISIBLE);
        ((LoginModel)model).login(password, username, /*then*/new TaskScheduler() {
            @Override
            public void onTick() {
                // Stores only "t1url". No "logincompany" entry is written, since there is no
                // company code here.
                LocalDataStore.put("t1url",ApiClient.baseUrl);
                applySession();
                loadData(/*then*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        login(false, /*then*/new TaskScheduler() {
                            @Override
                            public void onTick() {
                                view.goBack();
                            }
                        });
                    }
                });
            }
        }, /*catch*/new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response f1) {
                // A non-empty server tag is shown as is, otherwise the generic login-failure text.
                if (f1.tag.length() > 0) {
                    ToastUtil.showToast(f1.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_fail));
                }
                view.loginProgress.setVisibility(View.GONE);
                view.loginButtonText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick() {
                Log.i("http","登录失败");
                // Both the no-response and the timeout case show the retry toast and clear the
                // busy flag.
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.loginProgress.setVisibility(View.GONE);
                view.loginButtonText.setVisibility(View.VISIBLE);
            }
        }, /*timeout*/new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http","登录超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.loginProgress.setVisibility(View.GONE);
                view.loginButtonText.setVisibility(View.VISIBLE);
            }
        });
    }
    //#endregion

    //#region NewLauncher
    @Override
    public void startLogin(final TaskScheduler onSuccess, final TaskScheduler onFailure, final TaskScheduler onTimeout) {
        ((LoginModel)model).validateToken(onSuccess, /*catch*/new Callback2<T1Response>() {
            // Same rule as the parent: only an error code containing "1000" retries with the
            // stored encrypted credentials, and any other code goes to onFailure without showing
            // the form.
            @Override
            public void onResult(T1Response f1) {
                // 尝试自动登录
                if (f1.errorCode.contains("1000")) {
                    ((LoginModel)model).loginEncrypted(((LoginModel)model).password, ((LoginModel)model).userName, /*then*/new TaskScheduler() {
                        @Override
                        public void onTick() {
                            // Only the token is refreshed after the silent re-login; applySession
                            // is not rerun.
                            ApiClient.token = ((LoginModel)model).token;
                            if (onSuccess != null) onSuccess.onTick();
                        }
                    }, /*catch*/new Callback2<T1Response>() {
                        @Override
                        public void onResult(final T1Response f2) {
                            //弹出用户名密码错误提示
                            ensureLoginView(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    if (f2.tag.length() > 0) {
                                        ToastUtil.showToast(f2.tag);
                                    } else {
                                        ToastUtil.showToast(StringResources.getString(R.string.msg_login_fail));
                                    }

                                    if (onFailure != null) onFailure.onTick();
                                }
                            });
                        }

                        @Override
                        public void onTick() {
                            // A failure without a response still shows the form before the generic
                            // toast and onFailure.
                            ensureLoginView(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_fail));
                                    if (onFailure != null) onFailure.onTick();
                                }
                            });
                        }
                    }, /*timeout*/new TaskScheduler() {
                        @Override
                        public void onTick() {
                            // A timeout shows the form, then the timeout toast, and reports
                            // through onTimeout.
                            ensureLoginView(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_timeout));
                                    if (onTimeout != null) onTimeout.onTick();
                                }
                            });
                        }
                    });
                }else if(onFailure!=null) {
                    onFailure.onTick();
                }
            }

            @Override
            public void onTick() {
                if(onFailure!=null) {
                    onFailure.onTick();
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if(onTimeout!=null)onTimeout.onTick();
            }
        });
    }
    //#endregion

    //#region Reset
    @Override
    public void restoreFields(final TaskScheduler callback) {
        ((LoginModel)model).logout();
        // Unlike the parent, this makes no push unbind and no company cache clear. Only the
        // user-name field is refilled from the model after logout.
        ensureLoginView(new TaskScheduler() {
            @Override
            public void onTick() {
                view.usernameText.setText(((LoginModel)model).userName);
                if (callback != null) callback.onTick();
            }
        });
    }
    //#endregion
}
