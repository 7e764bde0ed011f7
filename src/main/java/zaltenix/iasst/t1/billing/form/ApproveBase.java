package zaltenix.iasst.t1.billing.form;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.t1.billing.CreateController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

/**
 * Create form of a template with workflow: once the record is saved, confirmSubmit decides
 * whether it goes on to approval before the form finishes as a plain create does.
 */
public class ApproveBase extends CreateController<T1CreateView> {

    public ApproveBase(FormModel model) {
        super(model);
    }

    @Override
    protected void onSubmitSuccess() {
        // A save never finishes the form directly; confirmSubmit does, or onSubmitted does after
        // approval.
        confirmSubmit();
    }

    /**
     * By default there is no approval step and the form finishes at once. An override that calls
     * neither this nor onSubmitted leaves the form open.
     */
    protected void confirmSubmit() {
        super.onSubmitSuccess();
    }

    // The saved record, read before the form is rebuilt for the next entry.
    protected String getIdSet() {
        return formData.billId;
    }

    // The record went to approval; the form finishes as after a plain save.
    protected void onSubmitted(BaseModel model) {
        super.onSubmitSuccess();
    }
}
