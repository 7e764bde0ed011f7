/*
 * Holds a list whose rows come from ViewRenderer entries, plus a button that fires the public
 * callback. Callers add, insert or remove renderers through the adapter wrappers and then call
 * refresh, since none of the wrappers call refresh themselves.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.view.View;
import android.widget.ListView;

import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

/**
 * 列表面板。
 *
 * 结构：列表(tag 5000) + 按钮(tag 6000)
 * 使用方式：
 *   SearchListPanel panel = new SearchListPanel();
 *   panel.addAdapter(someItemAdapter);
 *   panel.callback = scheduler;
 */
public class SearchListPanel {

    public View rootView;
    ListView listView;
    LoadMoreListAdapter adapterHelper;

    /** 按钮(tag 6000)点击回调。 */
    public TaskScheduler callback;

    public SearchListPanel() {
        buildView();
    }

    private void buildView() {
        rootView = BaseActivity.createPlainView(R.layout.views_t1_list_search, 5);
        listView = (ListView) rootView.findViewWithTag("5000");
        View confirmButton = rootView.findViewWithTag("6000");
        confirmButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View view) {
                // With no callback assigned, the press does nothing.
                if (callback != null) {
                    callback.onTick();
                }
            }
        });
        adapterHelper = new LoadMoreListAdapter();
        adapterHelper.attach(listView);
    }

    public void addAdapter(ViewRenderer adapter) {
        // Appends to the end of the list; addAdapterAt places the entry at the given index
        // instead.
        adapterHelper.addItem(adapter);
    }

    public void addAdapterAt(ViewRenderer adapter, int index) {
        adapterHelper.insertItem(adapter, index);
    }

    public void removeItem(int index) {
        adapterHelper.removeItem(index);
    }

    public void refresh() {
        // This is the only method here that calls fitHeight and refresh on the adapter, so it must
        // follow any change to the entries.
        adapterHelper.fitHeight();
        adapterHelper.refresh();
    }
}
