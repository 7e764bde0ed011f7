/*
 * Locates the device and lists the located place first, then each nearby place in its children. A
 * row mark shows the place at selectedIndex. The view itself is the renderer for every row, and
 * bindItem finds each row's place by position index. So locations and the adapter must hold the
 * same number of entries in the same order. refreshView runs when the view is ready and can run
 * again to relocate.
 */
package zaltenix.iasst.t1.view.Item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.device.location.LocationHelper;
import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseConsumerView;

/**
 * 签到页面：服务器时间、定位到的地点及其附近地点、签到按钮；事件由SignController设置。
 */
public class T1SignView extends BaseConsumerView implements ViewRenderer {
    public ListView listView;
    public LoadMoreListAdapter adapter;
    public int selectedIndex = 0;
    public View signButton;
    public View loadingView;
    public TextView dateLabel;
    public TextView weekLabel;
    List<LocationInfo> locations = new ArrayList<>();

    @Override
    public void onViewReady() {
        setContentView2(R.layout.view_t1_sign);
        setTitle(StringResources.getString(R.string.index_app_sign));
        listView = (ListView) findViewById(R.id.view_t1_sign_list);
        signButton = findViewById(R.id.view_t1_sign_button);
        loadingView = findViewById(R.id.view_t1_sign_loading);
        dateLabel = (TextView) findViewById(R.id.view_t1_sign_date);
        weekLabel = (TextView) findViewById(R.id.view_t1_sign_time);
        adapter = new LoadMoreListAdapter();
        adapter.attach(listView);
        // The first location request starts once the views are found.
        refreshView();
    }

    /**
     * Locates the device again; the located place comes first, the places near it follow, and the
     * sign button shows once there is a place to sign at.
     */
    public void refreshView() {
        LocationHelper.locate(true, new Callback2<LocationInfo>() {
            @Override
            public void onResult(@NonNull LocationInfo location) {
                // Both lists and the selection are reset together, so a new result never mixes
                // with rows from an earlier one.
                locations.clear();
                adapter.clearItems();
                selectedIndex = 0;
                locations.add(location);
                // The same renderer object is added once per location; rows differ only by
                // position.index.
                adapter.addItem(T1SignView.this);
                for (LocationInfo child : location.children) {
                    locations.add(child);
                    adapter.addItem(T1SignView.this);
                }
                adapter.refresh();
                // The button becomes visible only after a successful location. On failure the
                // toast shows and the button's visibility does not change.
                signButton.setVisibility(View.VISIBLE);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.field_locateerr));
            }
        });
    }

    /**
     * Index 0 is the located place, and 1 onward are its children in order.
     */
    public LocationInfo getLocationInfo(int index) {
        return locations.get(index);
    }

    @Override
    public int getViewType() {
        return locations.size();
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_sign);
    }

    @Override
    public void bindItem(View view, ItemPosition position) {
        // position.index must be within locations. That holds because each adapter row was added
        // together with one location.
        LocationInfo info = locations.get(position.index);
        ((TextView) view.findViewById(R.id.cell_sign_label)).setText(info.title);
        ((TextView) view.findViewById(R.id.cell_sign_label1)).setText(info.address);
        // For example, selectedIndex 2 marks the second nearby place, and every other row hides
        // the mark.
        view.findViewById(R.id.cell_sign_view1).setVisibility(selectedIndex == position.index ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }
}
