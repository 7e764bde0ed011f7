/*
 * Offers a fixed list of choices in a picker. The labels are shown, and the chosen index picks the
 * option at the same index, so subclasses must fill both lists in step. If there are no labels,
 * only a no-content toast appears and no picker is built.
 */
package zaltenix.iasst.t1.sort.filter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class StringOptionFilter extends SearchFilter {

    /**
     * Option values in the order they appear in the picker. Each one matches the label at the same
     * index.
     */
    List<TextValue> options = new ArrayList<>();
    List<String> labels = new ArrayList<>();

    OptionPickerDialog picker;

    public StringOptionFilter(FormField model) {
        super(model);
    }

    @Override
    public void loadOptions(final Callback2<TextValue> callback) {
        if (labels.isEmpty()) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_search_nocontent));
        } else {
            // The picker is built on the first call, using the labels as they are then. Later
            // calls reuse it, and its listener keeps reporting to the first call's callback.
            if (picker == null) {
                picker = new OptionPickerDialog();
                // The result of setItems is assigned back to picker, so the dialog that is shown
                // is the one setItems returns.
                picker = picker.setItems(labels, new Callback2<Integer>() {
                    @Override
                    public void onResult(@NonNull Integer index) {
                        if (callback != null) callback.onResult(options.get(index));
                    }
                });
            }
            picker.show();
        }
    }
}
