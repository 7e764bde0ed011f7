/*
 * Lookup list variant that uses T1MultiLookupListView, whose confirm action runs onDone. expandAll
 * enables confirmation and collapseAll disables it.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.view.T1Module.T1MultiLookupListView;

public class MultiLookupController extends LookupController {
    TaskScheduler onDone;

    public MultiLookupController(BaseFormPresenter presenter, FormField field, Callback2<Integer> callback, TaskScheduler onDone) {
        super(presenter, field, callback);
        this.viewClass = T1MultiLookupListView.class;
        this.onDone = onDone;
    }

    /**
     * The base setup runs first, and only then is onDone attached as the view's confirm listener.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        ((T1MultiLookupListView)openedView).confirmListener = onDone;
    }

    public void expandAll() {
        ((T1MultiLookupListView)openedView).enableConfirm();
    }

    public void collapseAll() {
        ((T1MultiLookupListView)openedView).disableConfirm();
    }
}
