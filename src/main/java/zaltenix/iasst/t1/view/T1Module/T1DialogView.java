package zaltenix.iasst.t1.view.T1Module;

import android.view.View;

/**
 * Form screen of a server dialog; it acts through its action buttons only.
 */
public class T1DialogView extends T1CreateView {
    @Override
    public void bindViews() {
        super.bindViews();
        // Runs after super, which is where bottomView is found; before that it is null.
        bottomView.setVisibility(View.GONE);
    }
}
