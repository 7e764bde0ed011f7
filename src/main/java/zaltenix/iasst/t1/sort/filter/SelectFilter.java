/*
 * Picks a filter value from lookup records. Each loadOptions call builds a new LookupController
 * for the field and reloads it. When a row position comes back, that row is marked checked, the
 * selection is reset, and a TextValue is built from the record. Then BaseActivity.showDefault is
 * called.
 */
package zaltenix.iasst.t1.sort.filter;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.billing.LookupController;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.LookupItem2;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.TextValue;

public class SelectFilter extends SearchFilter {

    /**
     * Replaced on every loadOptions call. The position callback reads this field, so it always
     * uses the newest controller.
     */
    LookupController query;

    public SelectFilter(FormField model) {
        super(model);
    }

    @Override
    public Boolean isRemote() {
        return true;
    }

    @Override
    public void loadOptions(final Callback2<TextValue> callback) {
        Callback2<Integer> callback2 = new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer position) {
                query.getCheckedStates().set(position, true);
                query.resetSelection();

                LookupItem2 data = (LookupItem2) query.getRecords().get(position);
                OptionItem item = data.getSubObject(model.display);

                // Example: if display names a "name" sub-object and otherKey names an "id"
                // sub-object, value is the id object's value and text is the name object's value.
                // The text uses the display item's value, not its text.
                TextValue clause = new TextValue("", "");
                clause.value = data.getSubObject(model.otherKey).value;
                clause.text = item.value;

                if (callback != null) {
                    callback.onResult(clause);
                }
                // Runs only after the callback has received the clause.
                BaseActivity.showDefault();
            }
        };

        query = new LookupController(null, model, callback2);
        query.refreshAndReload();
    }
}
