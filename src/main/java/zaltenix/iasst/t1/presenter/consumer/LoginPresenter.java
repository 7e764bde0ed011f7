/*
 * Handles consumer login and the login screen's links. A successful login stores ApiClient.baseUrl
 * under "t1url", copies the model's token into ApiClient, runs the version check, fires the
 * callback held by CallbackHolder and closes the screen. Failures show a toast and hide the
 * loading state. startSession logs the model out and then opens the screen prefilled with the
 * consumer name, and the register and forgot-password links each open a new presenter.
 */
package zaltenix.iasst.t1.presenter.consumer;

import android.util.Log;

import com.zaltenix.api.CallbackHolder;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.consumer.ConsumerLoginModel;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Consumer.T1CLoginView;

/**
 * Consumer login; the last one built is instance, which ApiClient (expired token) and
 * RegisterPresenter use.
 */
public class LoginPresenter extends BaseController<ConsumerLoginModel, T1CLoginView> {

    public static LoginPresenter instance;

    public LoginPresenter() {
        model = new ConsumerLoginModel();
        viewClass = T1CLoginView.class;
        instance = this;
    }

    public void applyConfig() {
        // Shared by login and registration, so it must run only after the model holds the new
        // token.
        ApiClient.token = model.token;

        LoginModel.checkVersion();
    }

    public void login(String userName, String password) {
        view.showLoading();

        // The model takes the password before the user name.
        model.login(password, userName, new TaskScheduler() {
            @Override
            public void onTick() {
                // Stored before the change notice fires, so the saved URL is already in place when
                // the callback runs.
                LocalDataStore.put("t1url", ApiClient.baseUrl);

                applyConfig();
                notifyUrlChanged();

                view.finish();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_fail));
                }
                view.hideLoading();
            }

            @Override
            public void onTick() {

                Log.i("http", "登录失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "登录超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        });
    }

    public void startSession() {
        // The model is logged out first. The name is set in loadView's callback, once view exists.
        model.logout();
        loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                view.setUserName(model.consumerName);
            }
        });
    }

    @Override
    public void initView() {
        view.loginListener = new TaskScheduler() {
            @Override
            public void onTick() {
                login(view.getUserName(), view.getPassword());
            }
        };

        view.registerListener = new TaskScheduler() {
            @Override
            public void onTick() {
                new RegisterPresenter().loadView(null);
            }
        };

        view.forgetPasswordListener = new TaskScheduler() {
            @Override
            public void onTick() {
                new ForgetPwdPresenter().loadView(null);
            }
        };
    }

    public void notifyUrlChanged(){

        // Does nothing when no holder or no callback is registered.
        if (CallbackHolder.instance != null && CallbackHolder.instance.getCallback() != null) {
            CallbackHolder.instance.getCallback().invoke();
        }
    }
}
