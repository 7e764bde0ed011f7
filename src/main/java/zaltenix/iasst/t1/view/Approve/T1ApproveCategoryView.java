/*
 * Lists approval categories so the user can pick one, and returns the choice through
 * selectionCallback before going back. showCategories stores the model, puts its total on the
 * "all" row and adds one adapter entry per category. The LoadMoreListAdapter calls back into this
 * class, as ViewRenderer, for each cell's view, binding and count. Tapping the "all" row reports
 * an empty string, while tapping a cell reports that category's name. showCategories must run
 * before any cell is bound or clicked, since those callbacks read data.
 */
package zaltenix.iasst.t1.view.Approve;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.model.approval.CategoryItem;
import zaltenix.iasst.t1.model.approval.CategoryListModel;

/**
 * 审批的类型选择界面的View层
 */

public class T1ApproveCategoryView extends BaseConsumerView implements ViewRenderer {
    @Override
    public void onViewReady() {
        setContentView2(R.layout.view_t1_approve_category);
        bindViews();
    }

    private void bindViews() {
        setLeftText(StringResources.getString(R.string.base_cancel), new TaskScheduler() {
            @Override
            public void onTick() {
                goBack();
            }
        });
        allItemView = findViewById(R.id.approveCategoryAllItem);
        allNumView = (TextView) findViewById(R.id.approveCategoryAllNum);
        listView = (ListView) findViewById(R.id.approveCategoryListView);

        allItemView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // selectionCallback is optional; without it the screen just closes.
                if(selectionCallback != null) {
                    selectionCallback.onResult("");
                }
                goBack();
            }
        });

        adapter = new LoadMoreListAdapter();
        adapter.attach(listView);
        adapter.setItemClickListener(new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer integer) {
                if(selectionCallback != null) {
                    // The clicked position indexes data.categories directly, so adapter order must
                    // match the order in which showCategories added the entries.
                    selectionCallback.onResult(data.categories.get(integer).name);
                }
                goBack();
            }
        });
    }
    public void showCategories(CategoryListModel data){
        this.data = data;
        showContent();
        allNumView.setText(data.totalCount);

        // Each entry added here points at this same renderer, so cells are told apart only by
        // their position index into data.categories.
        for(CategoryItem item : data.categories){
            adapter.addItem(this);
        }
        adapter.refresh();
        adapter.fitHeight();
    }
    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_t1_approve_category);
    }

    @Override
    public void bindItem(View view, ItemPosition position) {
        TextView itemText = (TextView) view.findViewById(R.id.approveCategoryCellTitle);
        TextView itemNum = (TextView) view.findViewById(R.id.approveCategoryCellNum);
        // position.index is the row, and it must be within data.categories.
        CategoryItem item = data.categories.get(position.index);
        itemText.setText(item.title);
        itemNum.setText(item.count);
    }

    @Override
    public int getItemHeight(ItemPosition pos) {
        return 0;
    }

    @Override
    public int getViewType() {
        // Reports the category count; it reads data, which must already be set by showCategories.
        return data.categories.size();
    }

    ListView listView;
    TextView allNumView;
    View allItemView;
    LoadMoreListAdapter adapter;
    CategoryListModel data;
    /**
     * Assigned by the caller; it receives "" for the "all" row or a category's name.
     */
    public Callback2<String> selectionCallback;
}
