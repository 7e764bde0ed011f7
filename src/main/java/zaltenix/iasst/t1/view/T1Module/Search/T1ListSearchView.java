/*
 * A search screen that puts a two-button segment in the title bar and swaps the content area
 * between a simple view and a complex view that the caller assigns. onViewReady runs the base
 * setup and the default content first, then adds the segment. Each segment pick records
 * complexMode and shows the matching view.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.widget.T1Segment;

public class T1ListSearchView extends BaseConsumerView {
    // 在内容区域显示的视图
    public View simpleView;
    public View complexView;
    public boolean complexMode = false;

    @Override
    public void onViewReady() {
        super.onViewReady();
        setDefaultContent();
        setupModeSwitch();
    }

    private void setupModeSwitch() {
        T1Segment segment = new T1Segment(this);
        titleCenterView.setVisibility(View.VISIBLE);
        // The segment is fixed at 160 by 30 dp, converted to pixels for the layout params.
        titleCenterView.addView(segment, new RelativeLayout.LayoutParams(DpUtil.dpToPx(160.0F),DpUtil.dpToPx(30.0F)));
        List<String> options = new ArrayList<>();
        options.add(StringResources.getString(R.string.listview_search_simple));
        options.add(StringResources.getString(R.string.listview_search_complex));
        segment.setButtons(options, new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer index) {
                // Picking 0 shows simpleView with complexMode false; picking 1 shows complexView
                // with complexMode true.
                complexMode = index == 1;
                if (index == 0) {
                    showSimpleView();
                } else {
                    showComplexView();
                }
            }
        });
    }

    public void showSimpleView() {
        // Clearing first leaves only the chosen view in contentView; a null view leaves it empty.
        contentView.removeAllViews();
        if (simpleView != null) {
            contentView.addView(simpleView);
        }
    }

    public void showComplexView() {
        contentView.removeAllViews();
        if (complexView != null) {
            contentView.addView(complexView);
        }
    }
}
