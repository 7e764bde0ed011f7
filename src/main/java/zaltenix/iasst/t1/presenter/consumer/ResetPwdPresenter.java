/*
 * Sets a new password for an account after recovery. ForgetPwdPresenter sets the account before
 * opening this screen, and the reset listener sends it with the entered password to the model's
 * changePassword. On success a toast is shown and the view goes back. Failures show a toast and
 * hide the loading state.
 */
package zaltenix.iasst.t1.presenter.consumer;

import android.util.Log;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.consumer.PasswordSetModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Consumer.T1CResetPWDView;

public class ResetPwdPresenter extends BaseController<PasswordSetModel, T1CResetPWDView> {

    /**
     * Set only through setAccount; initView reads it when the reset fires, not when the screen
     * opens.
     */
    private String account;

    public ResetPwdPresenter() {
        model=new PasswordSetModel();
        viewClass=T1CResetPWDView.class;
    }

    @Override
    public void initView() {

        view.resetListener = new TaskScheduler() {
            @Override
            public void onTick() {
                // Call setAccount before opening; otherwise account is null. The view's password
                // field is sent as spId.
                resetPassword(account,view.getPassword());
            }
        };

    }

    public void setAccount(String account){
        this.account = account;
    }

    private void resetPassword(String userName, String spId){
        view.showLoading();

        // The model takes spId before the user name.
        model.changePassword(spId, userName, new TaskScheduler() {
            @Override
            public void onTick() {

                ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_resetsuccess));

                // Success goes back instead of hiding the loading state.
                view.goBack();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                // A non-empty server tag takes precedence over the generic reset-failure text.
                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_resetfail));
                }

                view.hideLoading();
            }

            @Override
            public void onTick() {

                // The no-response path and the timeout below show the same retry message and both
                // hide the loading state.
                Log.i("http", "重置失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "重置超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        });
    }
}
