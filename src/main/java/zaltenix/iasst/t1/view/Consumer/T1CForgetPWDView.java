/*
 * Runs the forgot-password form. Three text fields feed one TextWatcher, which turns a verify
 * button and a submit button on or off, and taps reach the host through the public verifyListener
 * and submitListener. onViewReady must run first, because it inflates the shared consumer layout
 * and looks up every view that the watcher and button methods use. While the loading view shown by
 * showLoading is visible, a submit tap only shows a toast, so the host brackets each request with
 * showLoading and hideLoading.
 */
package zaltenix.iasst.t1.view.Consumer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.receiver.StringResources;

public class T1CForgetPWDView extends BaseConsumerView {

    private EditText etPhone;

    private EditText etContractNo;

    private View tvVerify;

    private EditText etAccount;

    private View tvSubmit;

    private View btnIdle;

    private View btnLoading;

    /**
     * 认证按钮的事件
     */
    public TaskScheduler verifyListener;

    /**
     * 提交按钮的事件
     */
    public TaskScheduler submitListener;

    @Override
    public void onViewReady() {
        // The other consumer screens use this same layout resource with a different second
        // argument. Here it is 2, and the tag lookups below depend on the views that call
        // produces.
        setContent(R.layout.views_consumer,2);

        etPhone = (EditText) rootView.findViewWithTag("1000");
        etContractNo = (EditText) rootView.findViewWithTag("2100");
        tvVerify = rootView.findViewWithTag("2200");
        etAccount = (EditText) rootView.findViewWithTag("3000");
        tvSubmit = rootView.findViewWithTag("4000");//提交布局
        btnIdle = rootView.findViewWithTag("4100");
        btnLoading = rootView.findViewWithTag("4200");

        // Watchers are attached only after every field is assigned, so afterTextChanged never
        // reads a null field. Until the first edit, this class sets no background or listener on
        // either button.
        etPhone.addTextChangedListener(inputWatcher);
        etContractNo.addTextChangedListener(inputWatcher);
        etAccount.addTextChangedListener(inputWatcher);

        setTitle(StringResources.getString(R.string.consumer_forgetpassword));
        showContent();
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Verify needs phone and contract number. For example, a phone of length 1 with an
            // empty contract number gives false, so verify stays disabled.
            if (etPhone.getText().length()>0 && etContractNo.getText().length()>0) {
                enableVerifyButton();
            } else {
                disableVerifyButton();
            }

            // Submit also needs the account, so it can be on only when verify is on too. Clearing
            // the phone or contract number turns both buttons off.
            if (etAccount.getText().length()>0 && etPhone.getText().length()>0 && etContractNo.getText().length()>0) {
                enableSubmitButton();
            } else {
                disableSubmitButton();
            }
        }
    };

    /**
     * 认证按钮可以点击的状态
     */
    private void enableVerifyButton() {
        tvVerify.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_enable);
        // A new listener replaces the old one on every qualifying edit. verifyListener is read at
        // tap time, and a null listener makes the tap do nothing.
        tvVerify.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (verifyListener != null) {
                    verifyListener.onTick();
                }
            }
        });
    }

    /**
     * 认证按钮不可以点击的状态
     */
    private void disableVerifyButton() {
        tvVerify.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_disable);
        tvVerify.setOnClickListener(null);
    }

    /**
     * 提交按钮可以点击的状态
     */
    private void enableSubmitButton() {
        tvSubmit.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_enable);
        tvSubmit.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                // The loading view serves as the in-flight flag: after showLoading, a tap only
                // shows a toast and does not fire submitListener again.
                if (btnLoading.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_forget_sumbiting));
                } else if (submitListener != null) {
                    submitListener.onTick();
                }
            }
        });
    }

    /**
     * 提交按钮不可以点击的状态
     */
    private void disableSubmitButton() {
        tvSubmit.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_disable);
        tvSubmit.setOnClickListener(null);
    }

    /**
     * 用户点击提交后的UI处理
     */
    public void showLoading() {
        // The submit click checks this visibility, so hideLoading must follow before another
        // submit can be sent.
        btnIdle.setVisibility(View.GONE);
        btnLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 显示提交按钮
     */
    public void hideLoading() {
        btnIdle.setVisibility(View.VISIBLE);
        btnLoading.setVisibility(View.GONE);
    }

    /**
     * 获取用户输入的手机号
     *
     * @return 手机号
     */
    public String getPhone() {
        // Returns the text exactly as typed, with no trimming; an empty field gives an empty
        // string.
        return etPhone.getText().toString();
    }

    /**
     * 获取用户输入的合同号
     *
     * @return 合同号
     */
    public String getContractNo() {
        return etContractNo.getText().toString();
    }

    /**
     * 获取用户输入的账户名
     *
     * @return 账户名
     */
    public String getAccount() {
        return etAccount.getText().toString();
    }
}
