/*
 * Runs the forgotten-password screen in two steps. The verify listener asks the model to send a
 * code for the phone and contract number. The submit listener sends the phone, the contract number
 * and the entered code to resetPassword; on success it opens the reset screen for that phone
 * number and closes this one. Each request reports through a success scheduler, a server-failure
 * callback, a no-response callback and a timeout scheduler, and every failure path shows a toast.
 */
package zaltenix.iasst.t1.presenter.consumer;

import android.util.Log;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.consumer.PasswordRecoverModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Consumer.T1CForgetPWDView;

public class ForgetPwdPresenter extends BaseController<PasswordRecoverModel, T1CForgetPWDView> {


    public ForgetPwdPresenter() {
        model = new PasswordRecoverModel();
        viewClass = T1CForgetPWDView.class;
    }

    @Override
    public void initView() {
        view.verifyListener = new TaskScheduler() {
            @Override
            public void onTick() {

                // The phone field names the account and the contract number is the second value,
                // spId, of the code request; the account field takes the code.
                sendVerifyCode(view.getPhone(),view.getContractNo());
            }
        };

        view.submitListener = new TaskScheduler() {
            @Override
            public void onTick() {
                // The third argument, the account field's value, reaches the model as newPwd.
                verifyCode(view.getPhone(),view.getContractNo(),view.getAccount());
            }
        };
    }

    private void sendVerifyCode(String userName,String spId) {

        // Sending a code shows no loading state, so no path has anything to hide.
        model.requestPasswordCode(userName, spId, new TaskScheduler() {
            @Override
            public void onTick() {

                ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_sendsuccess));
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                // A non-empty server tag is shown as is; otherwise a generic send-failure text is
                // shown.
                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_sendfail));
                }
            }

            @Override
            public void onTick() {
                // Reached when there is no response, and handled the same way as the timeout
                // below.
                Log.i("http", "发送失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "发送超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
            }
        });
    }

    private void verifyCode(final String userName, String spId, String newPwd) {

        // Every failure path calls hideLoading, while success closes the view instead.
        view.showLoading();

        model.resetPassword(userName, spId, newPwd, new TaskScheduler() {
            @Override
            public void onTick() {

                // userName is final so this callback can pass it on. The reset screen opens, keyed
                // by the phone number as its account, before this view finishes.
                openResetPage(userName);

                view.finish();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {

                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_valifyfail));
                }
                view.hideLoading();
            }

            @Override
            public void onTick() {
                Log.i("http", "验证失败");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("http", "验证超时");
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork_retry));
                view.hideLoading();
            }
        });
    }

    private void openResetPage(String userName) {
        // setAccount must run before loadView, because the reset listener sends the stored
        // account.
        ResetPwdPresenter pwdPresenter = new ResetPwdPresenter();
        pwdPresenter.setAccount(userName);
        pwdPresenter.loadView(null);
    }
}
