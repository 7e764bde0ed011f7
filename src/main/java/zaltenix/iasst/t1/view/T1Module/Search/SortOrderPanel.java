/*
 * Pairs an ascending or descending choice with a list of renderer rows and a confirm button. The
 * two choice rows only swap their indicator images and write sortOrder. Nothing is reported until
 * the confirm button fires the public callback, so a callback that needs the direction reads
 * sortOrder at that moment. List entries change through the add, insert and remove wrappers and
 * appear after refresh.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.ImageUtil;

/**
 * 排序面板：升序/降序选择 + 列表 + 按钮。
 *
 * 结构：升序选项(tag 4100) + 降序选项(tag 4200)
 *       + 列表(tag 5000) + 按钮(tag 6000)
 * 使用方式：
 *   SortOrderPanel sort = new SortOrderPanel();
 *   sort.callback = scheduler;
 */
public class SortOrderPanel {

    /** 根视图。 */
    public View rootView;

    ListView listView;
    LoadMoreListAdapter adapterHelper;

    /** 按钮(tag 6000)点击回调，sortOrder 字段表示升序("asc")或降序("desc")。 */
    public TaskScheduler callback;

    /** 当前排序方向："asc" 或 "desc"。 */
    public String sortOrder = "asc";

    public SortOrderPanel() {
        buildView();
    }

    private void buildView() {
        rootView = BaseActivity.createPlainView(R.layout.views_t1_list_search, 1);
        View ascTab = rootView.findViewWithTag("4100");
        ImageView ascIndicator = (ImageView) rootView.findViewWithTag("4110");
        View descTab = rootView.findViewWithTag("4200");
        ImageView descIndicator = (ImageView) rootView.findViewWithTag("4210");
        listView = (ListView) rootView.findViewWithTag("5000");
        View confirmButton = rootView.findViewWithTag("6000");

        ascTab.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // Each choice sets its own indicator to checked and the other one to unchecked, so
                // exactly one appears checked after any choice click.
                ImageUtil.setImageByName(ascIndicator, "v4_t1_bluechecked");
                ImageUtil.setImageByName(descIndicator, "v4_t1i_unchecked");
                sortOrder = "asc";
            }
        });

        descTab.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                ImageUtil.setImageByName(descIndicator, "v4_t1_bluechecked");
                ImageUtil.setImageByName(ascIndicator, "v4_t1i_unchecked");
                sortOrder = "desc";
            }
        });

        confirmButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // Without a callback the confirm press does nothing, and sortOrder keeps its
                // value.
                if (callback != null) {
                    callback.onTick();
                }
            }
        });

        adapterHelper = new LoadMoreListAdapter();
        adapterHelper.attach(listView);
    }

    public void addAdapter(ViewRenderer adapter) {
        adapterHelper.addItem(adapter);
    }

    public void addAdapterAt(ViewRenderer adapter, int index) {
        adapterHelper.insertItem(adapter, index);
    }

    public void removeItem(int index) {
        adapterHelper.removeItem(index);
    }

    public void refresh() {
        // Must follow any add, insert or remove, since none of those wrappers call refresh
        // themselves.
        adapterHelper.fitHeight();
        adapterHelper.refresh();
    }
}
