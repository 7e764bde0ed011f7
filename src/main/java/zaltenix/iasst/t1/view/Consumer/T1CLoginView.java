/*
 * Runs the consumer login form. The username and password fields drive one TextWatcher that
 * enables the login button, an eye control toggles password visibility, and register and
 * forgot-password taps go to public listeners. onViewReady must run first, since it inflates the
 * shared layout and wires every view. While the loading view set by showLoading is visible, login
 * taps only show a toast. The back key, a back press and goBack each end in exitApp.
 */
package zaltenix.iasst.t1.view.Consumer;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.receiver.StringResources;

public class T1CLoginView extends BaseConsumerView {

    private EditText etUserName;

    private EditText etPassword;

    private View flEyeContainer;

    private ImageView ivEye;

    private View tvLogin;

    private View btnIdle;       //登录按钮待输入状态

    private View btnLoading;    //登录按钮点击状态

    private View tvRegister;        //注册按钮

    private View tvForgetPassword;        //忘记密码按钮

    //记录密码状态，false为隐藏，true为显示
    private boolean isShowPassword = false;

    /**
     * 登录按钮的入口
     */
    public TaskScheduler loginListener;

    /**
     * 注册按钮的入口
     */
    public TaskScheduler registerListener;

    /**
     * 忘记密码按钮的事件
     */
    public TaskScheduler forgetPasswordListener;

    @Override
    public void onViewReady() {
        // Uses the same shared layout as the other consumer screens, with 0 as the second
        // argument.
        setContent(R.layout.views_consumer,0);

        etUserName = (EditText) rootView.findViewWithTag("1000");
        etPassword = (EditText) rootView.findViewWithTag("2100");
        flEyeContainer = rootView.findViewWithTag("2200");
        ivEye = (ImageView) rootView.findViewWithTag("2210");
        tvLogin = rootView.findViewWithTag("3000");
        btnIdle = rootView.findViewWithTag("3100");
        btnLoading = rootView.findViewWithTag("3200");
        tvRegister = rootView.findViewWithTag("4100");
        tvForgetPassword = rootView.findViewWithTag("4200");

        // Both fields share one watcher, so editing either one re-evaluates the login button.
        etUserName.addTextChangedListener(inputWatcher);
        etPassword.addTextChangedListener(inputWatcher);
        flEyeContainer.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                // The flag starts false. The first tap sets it true, shows the ideal_login_show
                // image and switches to visible-password input; the next tap reverses all three.
                isShowPassword = !isShowPassword;
                ImageUtil.setImageByName(ivEye, isShowPassword?"ideal_login_show":"ideal_login_hide");
                // Both the visible and the hidden variant include TYPE_CLASS_TEXT.
                etPassword.setInputType(isShowPassword?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        tvRegister.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                if(registerListener != null){
                    registerListener.onTick();
                }
            }
        });

        tvForgetPassword.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View view) {
                if(forgetPasswordListener != null){
                    forgetPasswordListener.onTick();
                }
            }
        });

        setTitle(StringResources.getString(R.string.consumer_login));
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
            // For example, username "a" with an empty password disables login, and typing one
            // password character enables it.
            if (etUserName.getText().length()>0 && etPassword.getText().length()>0) {
                enableLoginButton();
            } else {
                disableLoginButton();
            }
        }
    };

    /**
     * 登录按钮可用
     */
    private void enableLoginButton(){
        tvLogin.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_enable);
        // The listener is rebuilt on each qualifying edit. loginListener is read at tap time, so
        // it may be assigned after onViewReady.
        tvLogin.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (btnLoading.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_logining));
                } else if (loginListener != null) {
                    loginListener.onTick();
                }
            }
        });
    }

    /**
     * 登录按钮不可用
     */
    private void disableLoginButton(){
        tvLogin.setBackgroundResource(R.drawable.bg_consumer_ovalbutton_disable);
        tvLogin.setOnClickListener(null);
    }

    /**
     * 用户点击登录后的UI处理
     */
    public void showLoading() {
        // The login click checks btnLoading's visibility, so hideLoading must be called after a
        // failed login, or every later tap just shows a toast.
        btnIdle.setVisibility(View.GONE);
        btnLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 显示登录按钮
     */
    public void hideLoading() {
        btnIdle.setVisibility(View.VISIBLE);
        btnLoading.setVisibility(View.GONE);
    }

    /**
     * 获取用户输入的账户名
     *
     * @return 账户名
     */
    public String getUserName() {
        return etUserName.getText().toString();
    }

    /**
     * 获取用户输入的密码
     *
     * @return 密码
     */
    public String getPassword() {
        return etPassword.getText().toString();
    }

    /**
     * 填入用户名
     */
    public void setUserName (String username) {
        // setText fires the watcher, so a prefilled name plus any password enables login.
        etUserName.setText(username);
    }

    /**
     * 退出应用
     */
    @Override
    public void goBack() {exitApp();}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check limits this to the first event of a press. exitApp runs before
        // super sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, and then the app is closed whatever super did.
        exitApp();
    }

    /**
     * Finishes every activity through AppContext, then System.exit(0) ends the process, so code
     * after a call to this never runs.
     */
    private void exitApp() {
        AppContext.finishAllActivities();
        System.exit(0);
    }
}
