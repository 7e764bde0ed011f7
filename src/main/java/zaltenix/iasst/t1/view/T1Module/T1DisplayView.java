package zaltenix.iasst.t1.view.T1Module;

import android.os.Bundle;
import android.widget.TextView;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

/**
 * Read-only form screen of a record; its bottom button opens the record for editing.
 */
public class T1DisplayView extends T1CreateView {
    /**
     * Runs before the screen is built (a screen opened from a notification sets the app up here).
     */
    public void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must stay ahead of super.onCreate, so an override of init runs before any view exists.
        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Clears the create title that super set.
        setTitle("");
        ((TextView) findViewById(R.id.createViewSaveButton)).setText(StringResources.getString(R.string.base_edit));
    }
}
