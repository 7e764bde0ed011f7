package zaltenix.iasst.t1.view.T1Module;

import android.view.View;

import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

/**
 * Form screen: the sections in a scrolling column, the submit button under them.
 */
public class T1CreateView extends T1CollapsibleListView {
    public View bottomView;

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Order matters: bindViews builds the screen before onRefresh loads into it.
        bindViews();
        onRefresh();
    }

    /**
     * Builds the screen; overrides call it first and then adjust it.
     */
    public void bindViews() {
        setContent(R.layout.view_t1_create, -1);
        setTitle(StringResources.getString(R.string.baseview_create));
        firstTabFlipper = findViewById(R.id.createViewFirstTabFlipper);
        progressView = findViewById(R.id.createViewProgressView);
        bottomView = findViewById(R.id.createViewBottomView);
        // A tap does nothing until cancelListener is set.
        bindBottomButton(findViewById(R.id.createViewSaveButton), new Runnable() {
            @Override
            public void run() {
                if (cancelListener != null)
                    cancelListener.onTick();
            }
        });
        // the form data is loaded once the presenter has the screen
        showLoading();
    }

    /**
     * action runs on the main thread when the view is tapped; a null action throws only at the
     * tap.
     */
    public void bindBottomButton(View view, final Runnable action) {
        view.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                action.run();
            }
        });
    }
}
