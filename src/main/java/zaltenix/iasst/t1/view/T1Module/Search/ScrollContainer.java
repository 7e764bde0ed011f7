/*
 * Wraps a vertical LinearLayout in a ScrollView so that views added one by one stack top to bottom
 * and scroll as one column; callers place the public view field in their layout and feed children
 * through addContent.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import zaltenix.iasst.base.base.AppContext;

/**
 * 可纵向滚动的视图容器。
 *
 * 使用方式：
 *   ScrollContainer container = new ScrollContainer();
 *   container.addContent(childView);
 */
public class ScrollContainer {

    /** 根视图（垂直滚动）。 */
    public View view;

    /** 内层 LinearLayout，子视图从此添加。 */
    private LinearLayout container;

    public ScrollContainer() {
        // The inner layout is needed because a ScrollView accepts only one direct child;
        // AppContext.context must already be set when this runs.
        container = new LinearLayout(AppContext.context);
        container.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(AppContext.context);
        scrollView.addView(container, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view = scrollView;
    }

    public void addContent(View child) {
        container.addView(child, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
