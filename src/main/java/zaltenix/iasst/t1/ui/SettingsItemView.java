/*
 * Search bar variant. showItem puts an image on the activity's right side whose tap runs onClose
 * if one was given. layoutSearchBar always shows the bar with a light grey background and a 48 dp
 * right margin.
 */
package zaltenix.iasst.t1.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.SearchBar;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.TaskScheduler;

public class SettingsItemView extends SearchBar {

    public void showItem(int id, final TaskScheduler onClose) {
        activity.setRightImage(id, new TaskScheduler() {
            @Override
            public void onTick() {
                if (onClose != null)
                    onClose.onTick();
            }
        });
    }

    @Override
    protected void layoutSearchBar(BaseActivity activity, View textBox, View searchBar) {
        searchBar.setVisibility(View.VISIBLE);
        // The cast requires the bar's parent to be a RelativeLayout; other layout params would
        // throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
        lp.rightMargin = DpUtil.dpToPx(48.0F);
        searchBar.setLayoutParams(lp);
        searchBar.setBackgroundColor(Color.parseColor("#f8f8f8"));
    }
}
