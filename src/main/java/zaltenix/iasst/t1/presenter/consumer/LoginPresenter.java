package zaltenix.iasst.t1.presenter.consumer;

import android.util.Log;

import com.zaltenix.api.CallbackHolder;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.controller.BaseController;
import zaltenix.iasst.t1.model.consumer.ConsumerLoginModel;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Consumer.T1CLoginView;

/**
 * Consumer login; instance is static and read by RegisterPresenter, which fails if it is never
 * set.
 */
public class LoginPresenter extends BaseController<ConsumerLoginModel, T1CLoginView> {

    public static LoginPresenter instance;

    public void applyConfig() {
        // The model's token becomes the client-wide token before the version check.
        ApiClient.token = model.token;

        LoginModel.checkVersion();
    }

    public void login(String userName, String password) {
        view.showLoadingState();

        // The model takes password first, then user name.
        model.login(password, userName, new TaskScheduler() {
            @Override
            public void onTick() {
                // The base URL is stored only after a successful login, and before listeners are
                // told it changed.
                LocalDataStore.put("t1url", ApiClient.baseUrl);

                applyConfig();
                notifyUrlChanged();

                view.finish();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                if (data.message.length() > 0) {
                    ToastUtil.showToast(data.message);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_login_fail));
                }
                view.showIdleState();
            }

            @Override
            public void onTick() {

                Log.i("http", "登录失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.showIdleState();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "登录超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.showIdleState();
            }
        });
    }

    public void startSession() {
        // Logs out before opening the view, then fills in the stored consumer name.
        model.logout();
        open(new TaskScheduler() {
            @Override
            public void onTick() {
                view.setAccount(model.consumerName);
            }
        });
    }

    @Override
    public void bindListeners() {
        view.loginListener = new TaskScheduler() {
            @Override
            public void onTick() {
                login(view.getAccount(), view.getPassword());
            }
        };

        // registerListener opens the forgotten-password screen and forgetPasswordListener opens
        // registration; the names are crossed.
        view.registerListener = new TaskScheduler() {
            @Override
            public void onTick() {
                new ForgetPwdPresenter().open(null);
            }
        };

        view.forgetPasswordListener = new TaskScheduler() {
            @Override
            public void onTick() {
                new RegisterPresenter().open(null);
            }
        };
    }

    public void notifyUrlChanged(){

        // Does nothing if no callback is registered.
        if (CallbackHolder.instance != null && CallbackHolder.instance.getCallback() != null) {
            CallbackHolder.instance.getCallback().onTick();
        }
    }
}
