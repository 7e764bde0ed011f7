/*
 * Wraps an option picker dialog built from the text of each OptionItem and maps the picked index
 * back to the item at that index. The labels are captured once at construction, so items must keep
 * the same order afterwards. setListener both stores the listener and opens the dialog, so each
 * call opens the picker again.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.model.approval2.OptionItem;

/**
 * 选项选择。
 * 设置回调时弹出选项对话框，选择后回调。
 *
 * 使用方式：
 *   SearchTypeFilter filter = new SearchTypeFilter(items);
 *   filter.setListener(callback);
 */
public class SearchTypeFilter {

    OptionPickerDialog adapterHelper;
    Callback2<OptionItem> listener;
    List<OptionItem> items;

    public SearchTypeFilter(List<OptionItem> items) {
        this.items = items;
        buildView();
    }

    private void buildView() {
        List<String> options = new ArrayList<String>();
        for (OptionItem item : items) {
            options.add(item.text);
        }
        adapterHelper = new OptionPickerDialog();
        adapterHelper = adapterHelper.setItems(options, new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer index) {
                // A pick made with no listener set is ignored.
                if (listener != null) {
                    listener.onResult(items.get(index));
                }
            }
        });
    }

    public void setListener(Callback2<OptionItem> listener) {
        this.listener = listener;
        adapterHelper.show();
    }
}
