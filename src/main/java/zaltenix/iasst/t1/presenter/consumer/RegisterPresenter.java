/*
 * Registers a consumer from the register screen. It checks that the two password fields match,
 * shows the loading state and calls the model. On success it saves ApiClient.baseUrl under "t1url"
 * and, through the live LoginPresenter, applies the token, runs the version check and fires the
 * URL-changed callback. It then shows a success toast and closes both this screen and the login
 * screen. Failures show the server tag or a fallback text and hide the loading state.
 */
package zaltenix.iasst.t1.presenter.consumer;

import android.util.Log;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.consumer.ConsumerRegisterModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Consumer.T1CRegisterView;

public class RegisterPresenter extends BaseController<ConsumerRegisterModel, T1CRegisterView> {


    public RegisterPresenter() {
        model = new ConsumerRegisterModel();
        viewClass = T1CRegisterView.class;
    }

    @Override
    public void initView() {
        view.registerListener = new TaskScheduler() {
            @Override
            public void onTick() {
                // The password field is passed as spId and the confirmation field as spIdConfirm.
                register(view.getUserName(), view.getPassword(), view.getConfirmPassword());

            }
        };
    }

    public void register(String userName, String spId, String spIdConfirm) {
        // The confirmation must repeat the password; the screen asks for no e-mail.
        if (!spId.equals(spIdConfirm)) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_passworddiffer));
            return;
        }
        // A mismatch returns before the loading state appears, so that path has nothing to hide.
        view.showLoading();

        // Argument order is spId, user name, e-mail.
        model.register(spId, userName, "", new TaskScheduler() {
            @Override
            public void onTick() {

                LocalDataStore.put("t1url", ApiClient.baseUrl);

                // Relies on LoginPresenter.instance being set, which holds when this screen is
                // opened from the login screen's register link.
                LoginPresenter.instance.applyConfig();
                LoginPresenter.instance.notifyUrlChanged();
                ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_registersuccess));

                view.finish();

                // The login screen closes as well, so neither screen stays open after registering.
                LoginPresenter.instance.view.finish();



            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                // An empty tag falls back to the generic register-failure text.
                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_registerfail));
                }
                view.hideLoading();
            }

            @Override
            public void onTick() {

                Log.i("http", "注册失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }

        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "注册超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        });
    }
}
