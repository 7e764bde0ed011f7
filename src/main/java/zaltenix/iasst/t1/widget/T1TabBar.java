/*
 * Horizontal tab bar: a hidden-scrollbar scroll row of inflated tab buttons sits above a 1-pixel
 * grey divider. addTab appends a button and its action at the same index in two parallel lists. A
 * click, or selectTab with an index, runs on the UI thread: it clears the colours of the
 * previously selected tab, marks the new tab in orange, records it as selected and then calls that
 * tab's action. No tab is selected until the first click or selectTab.
 */
package zaltenix.iasst.t1.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class T1TabBar extends LinearLayout {
    /**
     * Horizontal content of the scroll view; it holds the first-three row and any later tabs.
     */
    private LinearLayout tabRow = null;
    private LinearLayout currentRow = null;
    /**
     * Only read and written inside runnables posted to the UI thread.
     */
    private View selectedTab = null;
    /**
     * Kept index-aligned with tabButtons, because selectTab looks up an action by the button's
     * index.
     */
    private List<TaskScheduler> tabActions = new ArrayList<TaskScheduler>();
    private List<View> tabButtons = new ArrayList<View>();
    final int unselectedLineColor = Color.WHITE;
    final int selectedLineColor = Color.parseColor("#f36d49");
    final int unselectedTextColor = Color.BLACK;
    final int selectedTextColor = Color.parseColor("#f36d49");

    Context context;

    public T1TabBar(Context context) {
        super(context);
        this.context = context;
        this.initLayout();
    }

    private void initLayout() {
        this.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        // Height 0 with weight 1 gives the scroll row all the height not taken by the 1-pixel
        // divider below it.
        this.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(tabRow);
        LinearLayout line = new LinearLayout(context);
        line.setBackgroundColor(Color.parseColor("#B2B2B2"));
        this.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Layout depends on the tab count. The first tab creates a screen-wide row, and the first
     * three tabs share it by equal weight, so one tab fills the width and three take a third each.
     * From the fourth tab on, each button goes straight into tabRow at a third of the screen
     * width, so five tabs span screenWidth plus 2·screenWidth/3 and scroll.
     */
    public void addTab(String tabTitle, final TaskScheduler clickAction) {
        tabActions.add(clickAction);
        if (tabButtons.size() == 0) {
            currentRow = new LinearLayout(this.context);
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            tabRow.addView(currentRow, new LinearLayout.LayoutParams(AppContext.screenWidth, LayoutParams.MATCH_PARENT));
        }

        View tabButton = AppContext.inflateView(R.layout.t1tabbutton);
        TextView title = (TextView) tabButton.findViewById(R.id.t1tabbutton_title);
        if (tabButtons.size() < 3) {
            currentRow.addView(tabButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        } else {
            tabRow.addView(tabButton, new LinearLayout.LayoutParams(AppContext.screenWidth / 3, LayoutParams.MATCH_PARENT));
        }
        title.setText(tabTitle);
        title.setTextColor(unselectedTextColor);

        // The click action is captured per button, so each button runs the scheduler it was added
        // with.
        tabButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                final TaskScheduler scheduler = clickAction;
                final View view = v;
                AppContext.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (null != selectedTab) {
                            selectedTab.findViewById(R.id.t1tabbutton_focusLine).setBackgroundColor(unselectedLineColor);
                            ((TextView) (selectedTab.findViewById(R.id.t1tabbutton_title))).setTextColor(unselectedTextColor);
                        }
                        view.findViewById(R.id.t1tabbutton_focusLine).setBackgroundColor(selectedLineColor);
                        ((TextView) (view.findViewById(R.id.t1tabbutton_title))).setTextColor(selectedTextColor);
                        selectedTab = view;
                        scheduler.onTick();
                    }
                });

            }
        });
        tabButtons.add(tabButton);
    }

    /**
     * Out-of-range indices at or above the tab count return silently. A valid index marks the tab
     * and runs its action, just as a user click would.
     */
    public void selectTab(int tab) {
        if (tab >= tabButtons.size()) {
            return;
        }
        final View button = tabButtons.get(tab);
        if (null == button) {
            return;
        }
        final int index = tab;
        AppContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != selectedTab) {
                    selectedTab.findViewById(R.id.t1tabbutton_focusLine).setBackgroundColor(unselectedLineColor);
                    ((TextView) (selectedTab.findViewById(R.id.t1tabbutton_title))).setTextColor(unselectedTextColor);
                }
                button.findViewById(R.id.t1tabbutton_focusLine).setBackgroundColor(selectedLineColor);
                ((TextView) (button.findViewById(R.id.t1tabbutton_title))).setTextColor(selectedTextColor);
                selectedTab = button;
                tabActions.get(index).onTick();
            }
        });
    }
}
