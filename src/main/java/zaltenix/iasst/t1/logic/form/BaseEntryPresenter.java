package zaltenix.iasst.t1.logic.form;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

/**
 * Form of one row of a sub-table, opened from the row list of its parent form.
 */
public class BaseEntryPresenter extends BaseFormPresenter<ItemDataLoader, T1CreateView> {

    public BaseEntryPresenter(FormModel info) {
        super(info);
    }

    // Whether the row list shows a check mark for this row.
    public boolean isSelectable() {
        // Always false here, so rows of this form show no check mark unless a subclass overrides
        // this.
        return false;
    }
}
