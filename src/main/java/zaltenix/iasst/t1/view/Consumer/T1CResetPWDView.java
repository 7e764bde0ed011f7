/*
 * Runs the consumer reset-password form. A single password field enables or disables the submit
 * button, an eye control toggles its visibility, and submit taps go to the public resetListener.
 * onViewReady must run first, since it inflates the shared layout with second argument 3 and finds
 * the views by tag. showLoading marks a reset as in flight, during which taps only show a toast,
 * and hideLoading clears that state.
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

public class T1CResetPWDView extends BaseConsumerView {

    private EditText etPassword;

    private View flEyeContainer;

    private ImageView ivEye;

    private View tvSumbit;

    private View btnIdle;

    private View btnLoading;

    /**
     * 重置密码的入口
     */
    public TaskScheduler resetListener;

    private boolean isShowPassword = false;

    @Override
    public void onViewReady() {
        setContent(R.layout.views_consumer,3);

        etPassword = (EditText) rootView.findViewWithTag("1100");
        flEyeContainer = rootView.findViewWithTag("1200");
        ivEye = (ImageView) rootView.findViewWithTag("1210");
        tvSumbit = rootView.findViewWithTag("2000");
        btnIdle = rootView.findViewWithTag("2100");
        btnLoading = rootView.findViewWithTag("2200");

        // With only one field, the watcher can test the edited text s directly instead of reading
        // fields by name.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    enableSubmitButton();
                } else {
                    disableSubmitButton();
                }
            }
        });

        // isShowPassword starts false, so the first tap shows the ideal_login_show image and
        // visible-password input. setSelection then puts the cursor back at the end after the type
        // change.
        flEyeContainer.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View view) {
                isShowPassword = !isShowPassword;
                ImageUtil.setImageByName(ivEye, isShowPassword?"ideal_login_show":"ideal_login_hide");
                etPassword.setInputType(isShowPassword?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        setTitle(StringResources.getString(R.string.consumer_resetpassword));
        showContent();
    }

    private void enableSubmitButton(){
        tvSumbit.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_enable);
        // A new listener replaces the previous one on every non-empty edit. resetListener is read
        // at tap time and skipped if null.
        tvSumbit.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (btnLoading.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_reseting));
                } else if (resetListener != null) {
                    resetListener.onTick();
                }
            }
        });
    }

    private void disableSubmitButton(){
        tvSumbit.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_disable);
        // Removing the listener is what blocks taps once the field is empty again.
        tvSumbit.setOnClickListener(null);
    }

    public void showLoading() {
        // The submit click checks this visibility, so hideLoading must run before another reset
        // can be sent.
        btnIdle.setVisibility(View.GONE);
        btnLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        btnIdle.setVisibility(View.VISIBLE);
        btnLoading.setVisibility(View.GONE);
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }
}
