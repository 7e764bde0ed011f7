package zaltenix.iasst.t1.view.T1Module;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.t1.view.T1Module.Entry.EntrySecondTabViews;

public class T1CollapsibleListView extends BaseConsumerView {
    /**
     * Set by the form screen's layout: the sections go into firstTabFlipper, and progressView
     * covers the form while it is busy.
     */
    public LinearLayout firstTabFlipper;
    public View progressView;
    protected TaskScheduler cancelListener;

    /**
     * The action bar (ListBottomBar, 44dp) was pinned under the content: the form ends above it.
     */
    public void onBottomChanged() {
        View form = contentView.getChildAt(0);
        ((RelativeLayout.LayoutParams) form.getLayoutParams()).bottomMargin = DpUtil.dpToPx(44.0F);
        form.requestLayout();
    }

    public void onItemSelected(int index) {
        progressView.setVisibility(index);
    }

    public void onItemChecked(int index) {
        progressView.setVisibility(index);
    }

    public void onRefresh() {

    }

    /**
     * The first tab's fields head the form; each further tab follows as a collapsible group.
     */
    public LinearLayout addSection(String name, int sequence) {
        if (sequence > 0)
            return addGroup(name, firstTabFlipper);
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        firstTabFlipper.addView(section, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return section;
    }

    public void onItemMoved(int fromIndex) {
        contentView.setVisibility(fromIndex);
    }

    /**
     * The page's loading view: shown until the form data has arrived.
     */
    public void onItemDeleted(int index) {
        if (index == View.VISIBLE)
            showLoading();
        else
            showContent();
    }

    /**
     * The action of the form's submit button.
     */
    public void setCancelListener(TaskScheduler cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Adds a sub-table's list under the layout; a tap on its title bar adds a row when the table
     * takes new rows (refreshCallback not null).
     */
    public EntrySecondTabViews createEntryView(ItemRestriction restriction, LinearLayout layout, final Runnable refreshCallback) {
        EntrySecondTabViews entryView = new EntrySecondTabViews();
        entryView.titleText.setText(restriction.title);
        layout.addView(entryView.rootView);
        if (refreshCallback != null) {
            entryView.titleBar.setOnClickListener(new ClickThrottle() {
                @Override
                public void onThrottledClick() {
                    refreshCallback.run();
                }
            });
        }
        return entryView;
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
                    ImageUtil.setImageByName(titleButton, "v4_t1i_pullup");
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    ImageUtil.setImageByName(titleButton, "v4_t1i_pulldown");
                }
            }
        });

        return contentView;
    }
}
