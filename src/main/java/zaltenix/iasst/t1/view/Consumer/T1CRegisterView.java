/*
 * Runs the consumer registration form. The username, password and confirm-password fields share
 * one TextWatcher that enables the register button only when all three are non-empty, and an eye
 * control toggles visibility of the first password field only. onViewReady must run first, as it
 * inflates the shared layout with second argument 1 and finds every view by tag. The host supplies
 * registerListener, brackets each request with showLoading and hideLoading, and reads the fields
 * through the getters. Nothing here compares the password with its confirmation.
 */
package zaltenix.iasst.t1.view.Consumer;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.receiver.StringResources;

public class T1CRegisterView extends BaseConsumerView {

    private EditText etUserName;

    private EditText etPassword;

    private View flEyeContainer;

    private ImageView ivEye;

    private EditText etConfirmPassword;

    private View tvRegister;

    private View btnIdle;

    private View btnLoading;

    private boolean isShowPassword = false;

    /**
     *  注册按钮的入口
     */
    public TaskScheduler registerListener;

    @Override
    public void onViewReady() {
        setContent(R.layout.views_consumer,1);

        etUserName = (EditText) rootView.findViewWithTag("1000");
        etPassword = (EditText) rootView.findViewWithTag("2100");
        flEyeContainer = rootView.findViewWithTag("2200");
        ivEye = (ImageView) rootView.findViewWithTag("2210");
        etConfirmPassword = (EditText) rootView.findViewWithTag("3000");
        tvRegister = rootView.findViewWithTag("4000");
        btnIdle = rootView.findViewWithTag("4100");
        btnLoading = rootView.findViewWithTag("4200");

        etUserName.addTextChangedListener(inputWatcher);
        etPassword.addTextChangedListener(inputWatcher);
        // The confirm field feeds the watcher but is left out of the eye toggle, so it keeps
        // whatever input type the layout gives it.
        etConfirmPassword.addTextChangedListener(inputWatcher);

        flEyeContainer.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View view) {
                isShowPassword = !isShowPassword;
                ImageUtil.setImageByName(ivEye, isShowPassword?"ideal_login_show":"ideal_login_hide");
                // Trace: the flag goes from false to true, which shows the ideal_login_show image
                // and visible-password input. The cursor is then put back at the end, because the
                // type change can move it.
                etPassword.setInputType(isShowPassword?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        setTitle(StringResources.getString(R.string.consumer_register));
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
            // For example, with a name and password filled but the confirm field empty, register
            // stays disabled.
            if (etUserName.getText().length()>0 && etPassword.getText().length()>0 && etConfirmPassword.getText().length()>0) {
                enableRegisterButton();
            } else {
                disableRegisterButton();
            }
        }
    };

    private void enableRegisterButton(){
        tvRegister.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_enable);
        tvRegister.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                // While showLoading is in effect, a tap only shows a toast, so a request is not
                // fired twice.
                if (btnLoading.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_consumer_registering));
                } else if (registerListener != null) {
                    registerListener.onTick();
                }
            }
        });
    }

    private void disableRegisterButton(){
        tvRegister.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_disable);
        tvRegister.setOnClickListener(null);
    }

    public void showLoading() {
        // Must be paired with hideLoading, or the register click keeps showing the toast.
        btnIdle.setVisibility(View.GONE);
        btnLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        btnIdle.setVisibility(View.VISIBLE);
        btnLoading.setVisibility(View.GONE);
    }

    public String getUserName() {
        return etUserName.getText().toString();
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }

    /**
     * Returned as typed; checking it against getPassword is left to the caller.
     */
    public String getConfirmPassword() {
        return etConfirmPassword.getText().toString();
    }
}
