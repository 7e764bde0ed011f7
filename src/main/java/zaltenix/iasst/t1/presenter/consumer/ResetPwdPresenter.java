package zaltenix.iasst.t1.presenter.consumer;

import android.util.Log;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.controller.BaseController;
import zaltenix.iasst.t1.model.consumer.PasswordSetModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Consumer.T1CResetPWDView;

/**
 * Sets a new password for the account passed in from the forgotten-password flow.
 */
public class ResetPwdPresenter extends BaseController<PasswordSetModel, T1CResetPWDView> {

    private String account;

    public ResetPwdPresenter() {
        model=new PasswordSetModel();
        viewClass=T1CResetPWDView.class;
    }

    @Override
    public void bindListeners() {

        view.submitListener = new TaskScheduler() {
            @Override
            public void onTick() {
                // Call setAccount before opening; otherwise account is null. The view's account
                // field is sent as spId.
                resetPassword(account,view.getAccount());
            }
        };

    }

    public void setAccount(String account){
        this.account = account;
    }

    private void resetPassword(String userName, String spId){
        view.showLoadingState();

        // The model takes spId first, then the user name.
        model.changePassword(spId, userName, new TaskScheduler() {
            @Override
            public void onTick() {

                ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_resetsuccess));

                // Only success closes the view; every failure path returns it to idle.
                view.close();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                if (data.message.length() > 0) {
                    ToastUtil.showToast(data.message);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_resetfail));
                }

                view.showIdleState();
            }

            @Override
            public void onTick() {

                Log.i("http", "重置失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.showIdleState();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "重置超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.showIdleState();
            }
        });
    }
}
