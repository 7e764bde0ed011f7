/*
 * A red rounded text bubble drawn over another view. The constructor swaps the target in its
 * parent for a FrameLayout holding the target and then the badge, so the badge sits on top.
 * setBadgePosition moves it by gravity inside that frame, and show and hide toggle it.
 */
package zaltenix.iasst.base.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import zaltenix.iasst.base.util.DpUtil;

/**
 * A small count bubble over a target view: the target is wrapped in a FrameLayout that also holds
 * the badge. Hidden until show is called.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // Sizes are given in dp and converted, so the badge keeps its look across screen
        // densities.
        background.setCornerRadius(DpUtil.dpToPx(8));
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(DpUtil.dpToPx(5), 0, DpUtil.dpToPx(5), 0);
        setVisibility(View.GONE);

        // The target must already sit in a parent ViewGroup when the badge is made.
        ViewGroup parent = (ViewGroup) target.getParent();
        // Keeping the index and layout params puts the frame exactly where the target was, with
        // the target's size and margins.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target);
        // Added after the target so it is drawn above it, at the top right by default.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, anything else the centre.
     */
    public void setBadgePosition(int position) {
        int[] gravities = {Gravity.CENTER, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT};
        // The cast holds because the constructor added the badge with FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Positions 1 to 4 index the array directly and anything else uses index 0. Example: 7 and
        // 0 both centre the badge.
        params.gravity = gravities[position >= 1 && position <= 4 ? position : 0];
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
