/*
 * Shows a popup list of one location followed by its children and passes the picked entry,
 * formatted as "address(latitude, longitude)", to the result callback before closing. The dialog
 * is its own row renderer: show adds this object once per entry, so a row's index matches its
 * index in locations. bindItem reads that entry and marks only the selected row. The view, adapter
 * and dialog are built once in the constructor, and each show resets the list and selection.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.base.dialog.PopupDialog;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;

public class LocationListDialog implements ViewRenderer{

    List<LocationInfo> locations = new ArrayList<>();
    Callback2<String> resultCallback;
    public LocationListDialog(Callback2<String> resultCallback)
    {
        this.resultCallback = resultCallback;

        // Building the view here means listAdapter and dialog exist before any call to show.
        setupView();
    }
    PopupDialog dialog;
    private void setupView()
    {
        View result = AppContext.inflateView(R.layout.view_t1_locationlist);
        ListView listView = (ListView)result.findViewById(R.id.view_t1_locationlist_list);
        View cancelView = result.findViewById(R.id.view_t1_locationlist_title_cancelView);

        listAdapter = new LoadMoreListAdapter();
        listAdapter.attach(listView);
        listAdapter.setItemClickListener(new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer location) {
                selectedIndex = location;

                LocationInfo info = locations.get(location);
                // For example, address "B" at 30.5, 120.25 gives "B(30.500000, 120.250000)", the
                // same format the location cell displays.
                String result = String.format("%s(%f, %f)", info.address, info.latitude, info.longitude);
                if(resultCallback != null)
                {
                    resultCallback.onResult(result);
                }

                // Refreshing moves the check mark to the tapped row before the dialog closes.
                listAdapter.refresh();

                dialog.dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        this.dialog = new PopupDialog();
        dialog.setView(result, new Callback2<PopupDialog>() {
            @Override
            public void onResult(PopupDialog input) {

            }
        });

        // The popup is fixed at 320dp tall whatever the number of entries.
        dialog.setHeight(DpUtil.dpToPx(320));
    }

    int selectedIndex = 0;
    LoadMoreListAdapter listAdapter;
    public void show(LocationInfo location)
    {
        locations.clear();
        listAdapter.clearItems();
        // Selection starts on the first entry, which is the location itself.
        selectedIndex = 0;

        locations.add(location);
        listAdapter.addItem(this);

        // children must not be null, or this loop throws NullPointerException; an empty list shows
        // just the one entry.
        for(LocationInfo child : location.children)
        {
            locations.add(child);
            listAdapter.addItem(this);
        }

        listAdapter.refresh();

        dialog.show();
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_sign);
    }

    @Override
    public void bindItem(View view, ItemPosition position) {
        LocationInfo info = locations.get(position.index);

        TextView textView = (TextView)view.findViewById(R.id.cell_sign_label);
        textView.setText(info.title);

        TextView textView2 = (TextView)view.findViewById(R.id.cell_sign_label1);
        textView2.setText(info.address);

        // Only the row at selectedIndex shows the marker view.
        view.findViewById(R.id.cell_sign_view1).setVisibility(selectedIndex == position.index ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    @Override
    public int getViewType() {
        return locations.size();
    }
}
