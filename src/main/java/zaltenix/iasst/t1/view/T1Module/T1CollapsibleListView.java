package zaltenix.iasst.t1.view.T1Module;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.t1.view.T1Module.Entry.EntrySecondTabViews;

public class T1CollapsibleListView extends BaseConsumerView {

    public void onBottomChanged() {

    }

    public void onItemSelected(int index) {

    }

    public void onItemChecked(int index) {

    }

    public void onRefresh() {

    }

    public LinearLayout addSection(String name, int sequence) {
        return null;
    }

    public void onItemMoved(int fromIndex) {

    }

    public void onItemDeleted(int index) {

    }

    public void setCancelListener(TaskScheduler cancelListener) {

    }

    public EntrySecondTabViews createEntryView(ItemRestriction restriction, LinearLayout layout, Runnable refreshCallback) {
        return null;
    }

    /**
     * Adds a collapsible group under the container and returns its content area, where the caller
     * adds the group's rows.
     */
    public LinearLayout addGroup(String name, LinearLayout container) {
        View groupView = AppContext.inflateView(R.layout.cell_t1_create_group);

        TextView titleBarText = groupView.findViewById(R.id.createGroupTitleBarText);
        titleBarText.setText(name);

        container.addView(groupView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final ImageView titleButton = groupView.findViewById(R.id.createGroupTitleBarButton);

        final LinearLayout contentView = groupView.findViewById(R.id.createGroupContentView);

        View titleBar = groupView.findViewById(R.id.createGroupTitleBar);
        titleBar.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // Tapping the title bar toggles the content and switches the arrow image to match.
                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                    ImageUtil.setImage(titleButton, "v4_t1i_pullup");
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(titleButton, "v4_t1i_pulldown");
                }
            }
        });

        return contentView;
    }
}
