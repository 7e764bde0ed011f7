/*
 * Lets the user pick several lookup items: the right button becomes a Confirm that starts dimmed
 * and inactive, and Cancel moves to the left. Calling enableConfirm arms it so a tap runs
 * confirmListener and then closes the screen.
 */
package zaltenix.iasst.t1.view.T1Module;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class T1MultiLookupListView extends T1LookupListView {

    public TaskScheduler confirmListener;

    @Override
    protected void setupViews() {
        super.setupViews();

        // Replaces the cancel action the parent set on the right button, which is why cancel is
        // placed on the left next.
        disableConfirm();

        setLeftText(StringResources.getString(R.string.base_cancel) , new TaskScheduler() {
            @Override
            public void onTick() {
                goBack();
            }
        });
    }


    public void enableConfirm() {
        setRightText(StringResources.getString(R.string.base_confirm) , new TaskScheduler() {
            @Override
            public void onTick() {
                if (confirmListener != null) {
                    confirmListener.onTick();
                }

                goBack();
            }
        });

        // Full opacity marks the button as active; disableConfirm dims it to 0.5 and removes the
        // action.
        rightText.setAlpha(1);
    }

    public void disableConfirm() {
        setRightText(StringResources.getString(R.string.base_confirm) , (TaskScheduler) null);

        rightText.setAlpha(0.5f);
    }
}
