package zaltenix.iasst.t1.view.Login;

import android.view.View;

/**
 * Login screen for a fixed server: no company code.
 */
public class T1StaticLoginView extends T1LoginView {
    @Override
    public void onViewReady() {
        super.onViewReady();
        // Hidden after super has bound companyText, which is null before that.
        companyText.setVisibility(View.GONE);
    }
}
