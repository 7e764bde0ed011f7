/*
 * Draws a two-tab bar whose tabs swap the content area between two views the caller supplies. Each
 * tab click recolors both labels, shows one underline, and then calls the matching show method,
 * which empties the container and adds that tab's view if it is set. The constructor selects
 * neither tab, so the content area stays empty until a tab is clicked or a show method is called.
 * Content assigned after a show needs another show call to appear.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.receiver.R;

/**
 * 简单/复杂 切换条。
 *
 * 使用方式：
 *   SearchModeSwitch switcher = new SearchModeSwitch();
 *   switcher.simpleContent = simpleView;
 *   switcher.complexContent = complexView;
 */
public class SearchModeSwitch {

    /** 根视图。 */
    public View rootView;

    public SearchModeSwitch() {
        this.rootView = BaseActivity.createPlainView(R.layout.views_t1_list_search, 0);
        bindTabs();
    }

    /** 内容区容器（tag 3000），子视图放在这里。 */
    LinearLayout contentContainer;

    /** 简单选项卡内容（外部注入）。 */
    public View simpleContent;

    /** 复杂选项卡内容（外部注入）。 */
    public View complexContent;

    private void bindTabs() {
        View simpleTab = rootView.findViewWithTag("2100");
        TextView simpleText = (TextView) rootView.findViewWithTag("2110");
        View simpleUnderline = rootView.findViewWithTag("2120");

        View complexTab = rootView.findViewWithTag("2200");
        TextView complexText = (TextView) rootView.findViewWithTag("2210");
        View complexUnderline = rootView.findViewWithTag("2220");

        contentContainer = (LinearLayout) rootView.findViewWithTag("3000");

        // The clicked tab's label gets the highlight color and its underline shows; the other tab
        // goes back to black and its underline is removed.
        simpleTab.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                simpleUnderline.setVisibility(View.VISIBLE);
                complexUnderline.setVisibility(View.GONE);
                simpleText.setTextColor(Color.parseColor("#f36d49"));
                complexText.setTextColor(Color.BLACK);
                showSimpleTab();
            }
        });

        complexTab.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View v) {
                complexUnderline.setVisibility(View.VISIBLE);
                simpleUnderline.setVisibility(View.GONE);
                complexText.setTextColor(Color.parseColor("#f36d49"));
                simpleText.setTextColor(Color.BLACK);
                showComplexTab();
            }
        });
    }

    public void showSimpleTab() {
        // Clearing first keeps a single child in the container and detaches the current view, so
        // showing the same tab again does not add a view that already has a parent.
        contentContainer.removeAllViews();
        if (simpleContent != null) {
            contentContainer.addView(simpleContent);
        }
    }

    public void showComplexTab() {
        contentContainer.removeAllViews();
        if (complexContent != null) {
            contentContainer.addView(complexContent);
        }
    }
}
