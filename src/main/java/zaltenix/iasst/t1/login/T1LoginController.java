/*
 * Runs the company-based login screen and builds the session that later requests depend on. reload
 * first tries the cached company and then the cached login. When both load, applySession writes
 * the user id, token, push binding and locale into shared static state, and then loadData and the
 * launch helper run. If either cache step takes its second callback, the login view is shown
 * instead. submitLogin chains three requests (versions, company data, credential login), and each
 * failure handler resets the progress/button pair. startLogin repeats the first two requests
 * without the form, checks the stored "t1url" against ApiClient.baseUrl, and then validates or
 * renews the token, reporting through the success, failure or timeout callback.
 */
package zaltenix.iasst.t1.login;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import java.util.Locale;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.push.PushManager;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.launch.LaunchController;
import zaltenix.iasst.t1.model.login.CompanyModel;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Login.T1LoginView;

public class T1LoginController extends BaseController<LoginModel, T1LoginView> {
    /**
     * Every constructor assigns this field, including the subclass constructor, so it refers to
     * the controller constructed most recently.
     */
    public static T1LoginController instance;

    /**
     * Holds the company code and the company cache. restoreFields clears that cache and then reads
     * code back into the company field.
     */
    CompanyModel companyModel;
    /**
     * Set from createHelper in the constructor. Because createHelper is overridable, a subclass
     * decides which LaunchController class the login method drives.
     */
    private LaunchController helper;

    public T1LoginController() {
        instance = this;
        this.model = new LoginModel();
        companyModel = new CompanyModel();
        viewClass = T1LoginView.class;
        // Runs the overriding createHelper when a subclass is being built, so
        // T1StaticLoginController gets a StaticLaunchController here.
        helper = createHelper();
    }

    /**
     * reload passes isQuick true, after a cached session. submitLogin and the subclass's
     * loginWithPassword pass false, after a manual sign-in.
     */
    public void login(Boolean isQuick,TaskScheduler callback){
        helper.launch(isQuick,callback);
    }

    protected LaunchController createHelper(){
        return new LaunchController();
    }

    //#region UI
    @Override
    public void ensureLoginView(final TaskScheduler callback) {
        // When the login view is already the current activity, nothing is re-shown: the callback
        // runs at once and the click listener attached earlier stays in place.
        if (view != null && view == AppContext.activity) {
            if (callback != null) callback.onTick();
            return;
        }
        // Once the base class has shown the view, the caller's callback runs first, and only then
        // is the login button's handler attached.
        super.ensureLoginView(new TaskScheduler() {
            @Override
            public void onTick() {
                if (callback != null) callback.onTick();
                view.loginButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        String company = view.companyText.getText().toString();
                        String username = view.usernameText.getText().toString();
                        String password = view.passwordText.getText().toString();

                        // A visible progress indicator means a submit is already in flight. It
                        // doubles as the busy flag, so a second click only shows a toast.
                        if(view.loginProgress.getVisibility()== View.VISIBLE){
                            ToastUtil.showToast(StringResources.getString(R.string.msg_logining));
                            return;
                        }

                        // An empty company or an empty user name stops the submit with a toast.
                        // The password is not checked and is passed on even when empty.
                        if (company.length() == 0) {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_login_inputcompany));
                            return;
                        }
                        if (username.length() == 0) {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_login_inputusername));
                            return;
                        }

                        submitLogin(company, username, password);
                    }
                });
            }
        });
    }

    /**
     * Gives subclasses the base view-showing step directly, so they can install their own click
     * handler without running the one above.
     */
    protected void showLoginView(final TaskScheduler callback){
        super.ensureLoginView(callback);
    }

    public void refresh(){
        reload(null);
    }

    public void reload(final TaskScheduler callback){
        // Loads in two stages, company cache and then login cache. The second callback of either
        // stage falls back to ensureLoginView with the same caller callback. On the full path the
        // callback reaches login(true, callback) instead.
        companyModel.loadCachedCompany(/**then*/new TaskScheduler() {
            @Override
            public void onTick() {
                model.loadCachedLogin(/**then*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        // Runs before loadData so that the token, storage prefix and locale are in
                        // place before that request is made.
                        applySession();
                        loadData(/**then*/new TaskScheduler() {
                            @Override
                            public void onTick() {
                                // login一进来就开始launching
                                login(true,callback);
                            }
                        });
                    }
                }, /**login*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ensureLoginView(callback);
                    }
                });
            }
        }, /**login*/new TaskScheduler() {
            @Override
            public void onTick() {
                ensureLoginView(callback);
            }
        });
    }

    /**
     * Swapping the button text for the progress indicator sets the busy flag checked by the click
     * handler. Each failure handler swaps them back, while success ends with view.goBack and
     * leaves them as they are.
     */
    public void submitLogin(final String company, final String username, final String password) {
        view.loginButtonText.setVisibility(View.GONE);
        view.loginProgress.setVisibility(View.VISIBLE);

        // The stages run in strict order: versions, company data for the typed code, then the
        // credential login. Each stage has a catch Callback2, whose onResult gets a T1Response and
        // whose onTick gets nothing, plus a separate timeout handler.
        companyModel.fetchVersions(/**then*/new TaskScheduler() {
            @Override
            public void onTick() {
                companyModel.fetchCompanyData(company, /**then*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        model.login(password, username, /**then*/new TaskScheduler() {
                            @Override
                            public void onTick() {
                                // Saves the typed company and whatever ApiClient.baseUrl holds at
                                // this point. startLogin later compares "t1url" with the current
                                // baseUrl to decide whether the stored session still applies.
                                LocalDataStore.put("logincompany",company);
                                LocalDataStore.put("t1url",ApiClient.baseUrl);
                                applySession();
                                loadData(/**then*/new TaskScheduler() {
                                    @Override
                                    public void onTick() {
                                        login(false, /**then*/new TaskScheduler() {
                                            @Override
                                            public void onTick() {
                                                view.goBack();
                                            }
                                        });
                                    }
                                });
                            }
                        }, /**catch*/new Callback2<T1Response>() {
                            @Override
                            public void onResult(T1Response f1) {
                                // A non-empty tag from the response is shown as is. For example,
                                // tag "" falls through to the generic msg_login_fail text.
                                if (f1.tag.length() > 0) {
                                    ToastUtil.showToast(f1.tag);
                                } else {
                                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_fail));
                                }
                                // Restoring the pair clears the busy flag so the user can submit
                                // again.
                                view.loginProgress.setVisibility(View.GONE);
                                view.loginButtonText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onTick() {
                                Log.i("http","登录失败");
                                // The no-response case and the timeout case show the same retry
                                // toast; only the log line tells them apart.
                                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                                view.loginProgress.setVisibility(View.GONE);
                                view.loginButtonText.setVisibility(View.VISIBLE);
                            }
                        }, /**timeout*/new TaskScheduler() {
                            @Override
                            public void onTick() {
                                Log.i("http","登录超时");
                                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                                view.loginProgress.setVisibility(View.GONE);
                                view.loginButtonText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, /**catch*/new Callback2<T1Response>() {
                    @Override
                    public void onResult(T1Response f1) {
                        // Same tag-or-fallback rule as the login stage, but the fallback is the
                        // company-data error text.
                        if (f1.tag.length() > 0) {
                            ToastUtil.showToast(f1.tag);
                        } else {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_login_gett1err));
                        }
                        view.loginProgress.setVisibility(View.GONE);
                        view.loginButtonText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTick() {
                        Log.i("http","获取T1信息出错");
                        ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                        view.loginProgress.setVisibility(View.GONE);
                        view.loginButtonText.setVisibility(View.VISIBLE);
                    }
                }, /*timeout*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        Log.i("http","获取T1信息超时");
                        ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                        view.loginProgress.setVisibility(View.GONE);
                        view.loginButtonText.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, /*catch*/new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response f1) {
                // Same rule for the version stage, with the version error text as the fallback.
                if (f1.tag.length() > 0) {
                    ToastUtil.showToast(f1.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_getversionerr));
                }
                view.loginProgress.setVisibility(View.GONE);
                view.loginButtonText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick() {
                Log.i("http","获取版本号出错");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.loginProgress.setVisibility(View.GONE);
                view.loginButtonText.setVisibility(View.VISIBLE);
            }
        }, /*timeout*/new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http","获取版本号超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.loginProgress.setVisibility(View.GONE);
                view.loginButtonText.setVisibility(View.VISIBLE);
            }
        });
    }
    //#endregion

    //#region Logic
    protected void applySession() {
        // Writes shared static state from the model: the storage key prefix becomes the user id,
        // and the token goes to ApiClient. The model must already hold userId, token and language,
        // from loadCachedLogin or login.
        LocalStorage.prefix = model.userId;
        ApiClient.token = model.token;
        PushManager.getInstance().bindAccount(model.userId);
        setLanguage(model.language);
    }

    private void setLanguage(String language){
        Locale locale;
        // language must not be null, since a switch on a null String throws NullPointerException.
        // Matching is exact and case-sensitive, so "fr" or "EN" falls to the default of simplified
        // Chinese.
        switch (language){
            case "chs":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case  "zh-hk":
                locale= Locale.TRADITIONAL_CHINESE;
                break;
            case  "en":
                locale= Locale.ENGLISH;
                break;
            case  "ja":
                locale= Locale.JAPANESE;
                break;
            default:
                locale= Locale.SIMPLIFIED_CHINESE;
                break;
        }
        Log.i("js","T1LoginController SetLanguage "+language +" "+locale.toString());
        StringResources.setLocale(AppContext.context,locale);
    }

    protected void loadData(TaskScheduler callback){
        // Passes the same callback for both of fetchVersion's arguments, so the next step runs
        // whichever of the two fetchVersion invokes.
        LoginModel.fetchVersion(callback,callback);
    }
    //#endregion

    //#region Launcher
    public void startLogin(final TaskScheduler onSuccess, final TaskScheduler onFailure, final TaskScheduler onTimeout) {
        // Re-authenticates without the form. It refetches versions and the data for the company
        // code already held in companyModel, then chooses a path from the stored "t1url". No
        // progress indicator is touched on any path.
        companyModel.fetchVersions(/**then*/new TaskScheduler() {
            @Override
            public void onTick() {
                companyModel.fetchCompanyData(companyModel.code, /**then*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        String t1url = LocalDataStore.get("t1url");
                        // No stored url means no manual login has ever completed, so the login
                        // view is shown and onFailure becomes its callback. ensureLoginView
                        // tolerates a null callback.
                        if(t1url==null){
                            ensureLoginView(onFailure);
                        }else if(!t1url.equals(ApiClient.baseUrl)){//T1切换了,必须重新登录
                            // A stored url that differs from the current ApiClient.baseUrl
                            // discards the session through restoreFields, and the toast and
                            // onFailure run only after the refilled form is shown.
                            restoreFields(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_t1change));
                                    if(onFailure!=null){
                                        onFailure.onTick();
                                    }
                                }
                            });
                        }else {
                            // A valid token goes straight to onSuccess. Only an error code
                            // containing "1000" tries a fresh login from the stored credentials.
                            // For example, "1000" and "10001" both match, while "2000" calls
                            // onFailure without showing the form.
                            model.validateToken(onSuccess, /*catch*/new Callback2<T1Response>() {
                                @Override
                                public void onResult(T1Response f1) {
                                    // 尝试自动登录
                                    if (f1.errorCode.contains("1000")) {
                                        // Uses the stored password and user name. On success only
                                        // ApiClient.token is refreshed, because applySession is
                                        // not rerun on this path.
                                        model.loginEncrypted(model.password, model.userName, /*then*/new TaskScheduler() {
                                            @Override
                                            public void onTick() {
                                                ApiClient.token = model.token;
                                                if (onSuccess != null) onSuccess.onTick();
                                            }
                                        }, /*catch*/new Callback2<T1Response>() {
                                            // The login view is shown first, and the server tag
                                            // (or the generic text) and onFailure follow inside
                                            // its callback.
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
                                                // A timeout also brings up the form, but it reports
                                                // through onTimeout rather than onFailure.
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
                    }
                }, /*catch*/new Callback2<T1Response>() {
                    // Failures at the company-data stage, with or without a response, all map to
                    // onFailure, and the timeout maps to onTimeout, without any UI.
                    @Override
                    public void onResult(T1Response f1) {
                        if(onFailure!=null)  onFailure.onTick();
                    }

                    @Override
                    public void onTick() {
                        if(onFailure!=null)  onFailure.onTick();
                    }
                }, /*timeout*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        if(onTimeout!=null)onTimeout.onTick();
                    }
                });
            }
        }, /*catch*/new Callback2<T1Response>() {
            // The version stage follows the same mapping as the company-data stage.
            @Override
            public void onResult(T1Response f1) {
                if(onFailure!=null)onFailure.onTick();
            }

            @Override
            public void onTick() {
                if(onFailure!=null)onFailure.onTick();
            }
        }, /*timeout*/new TaskScheduler() {
            @Override
            public void onTick() {
                if(onTimeout!=null)onTimeout.onTick();
            }
        });
    }
    //#endregion

    //#region Reset
    public void reloadAccount() {
        // Same reset with no follow-up callback.
        restoreFields(null);
    }

    /**
     * The push unbind reads model.userId before model.logout runs. Once the view is up, the form
     * is filled from companyModel.code and model.userName as they stand after logout and
     * clearCache.
     */
    public void restoreFields(final TaskScheduler callback) {
        PushManager.getInstance().unbindAccount(model.userId);
        model.logout();
        companyModel.clearCache();
        ensureLoginView(new TaskScheduler() {
            @Override
            public void onTick() {
                view.companyText.setText(companyModel.code);
                view.usernameText.setText(model.userName);
                if (callback != null) callback.onTick();
            }
        });
    }
    //#endregion

    //#region Security

    public void verifyAccount(String password, final TaskScheduler callback, final TaskScheduler failCallback) {
        // Both callbacks are invoked without null checks, so callers must pass non-null ones. A
        // response failure, a no-response failure and a timeout each end in failCallback.
        model.verifyPassword(password, /*then*/new TaskScheduler() {
            @Override
            public void onTick() {
                callback.onTick();
            }
        },  /*catch*/new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response f1) {
                failCallback.onTick();
            }

            @Override
            public void onTick() {
                failCallback.onTick();
            }
        },  /*timeout*/new TaskScheduler() {
            @Override
            public void onTick() {
                failCallback.onTick();
            }
        });
    }

    public void changePassword(final String oldPassword, final String newPassword) {
        // After a successful change the model logs out and logs in again with the new password to
        // obtain a fresh token.
        model.changePassword(oldPassword, newPassword, /*then*/new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_changepassword_success));
                model.logout();
                model.login(newPassword, model.userName, /*then*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        // Only ApiClient.token is updated. Storage prefix, push binding and locale
                        // keep their current values because applySession is not called.
                        ApiClient.token = model.token;
                    }
                }, /*catch*/new Callback2<T1Response>() {
                    @Override
                    public void onTick() {
                        // A failed re-login is only logged; the success toast has already been
                        // shown.
                        Log.i("Error", "修改密码后保存登录数据出错");
                    }

                    @Override
                    public void onResult(@NonNull T1Response f1) {
                        Log.i("Error", "修改密码后保存登录数据出错");
                    }
                }, /*timeout*/new TaskScheduler() {
                    @Override
                    public void onTick() {
                        Log.i("Error", "修改密码后保存登录数据超时");
                    }
                });
            }
        }, /*catch*/new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response f1) {
                // Same tag-or-fallback rule, with the change-password failure text as the
                // fallback.
                if (f1.tag.length() > 0) {
                    ToastUtil.showToast(f1.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_changepassword_fail));
                }
            }

            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_changepassword_fail));
            }
        },  /*timeout*/new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_changepassword_timeout));
            }
        });
    }
    //#endregion

    //#region Settings
    public void fetchSettings(TaskScheduler callback) {
        // Delegates to the model; the callback's timing is decided by getBusinessOrg.
        model.getBusinessOrg(callback);
    }

    public void registerUser(String orgCode,TaskScheduler callback,TaskScheduler failCallback) {
        // Forwards the org code and both callbacks unchanged to the model's switchOrganization.
        model.switchOrganization(orgCode,callback,failCallback);
    }

    //#endregion
}
