/*
 * Sets up the login screen's fields and button views for a controller to bind. It shows a login
 * icon only when one is stored under "loginIconId".
 */
package zaltenix.iasst.t1.view.Login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;

/**
 * Login screen: company code, user name and password; T1LoginController binds the button.
 */
public class T1LoginView extends BaseConsumerView {
    public EditText companyText;
    public EditText usernameText;
    public EditText passwordText;
    public View loginButton;
    public View loginButtonText;
    public View loginProgress;

    @Override
    public void onViewReady() {
        // The layout must be set before the findViewById calls below, or they find nothing.
        setLayoutRes(R.layout.view_login);
        companyText = (EditText) findViewById(R.id.view_login_company);
        usernameText = (EditText) findViewById(R.id.view_login_username);
        passwordText = (EditText) findViewById(R.id.view_login_password);
        loginButton = findViewById(R.id.view_login_button);
        loginButtonText = findViewById(R.id.view_login_buttontext);
        loginProgress = findViewById(R.id.view_login_progress);

        // The icon the host set with T1Client.SetLoginIcon.
        String iconId = LocalDataStore.get("loginIconId");
        // With no stored id, the icon stays as the layout defines it.
        if (iconId != null) {
            ImageView icon = (ImageView) findViewById(R.id.view_login_icon);
            // The stored value is the resource id as a string. A non-numeric value would throw
            // NumberFormatException here.
            icon.setImageResource(Integer.parseInt(iconId));
            icon.setVisibility(View.VISIBLE);
        }
    }
}
