/*
 * Adds each activity to ActivityStack when it is created and removes it when it is destroyed, so
 * finishAll sees only activities that have not been destroyed.
 */
package zaltenix.iasst.base.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().unregister(this);
    }
}
