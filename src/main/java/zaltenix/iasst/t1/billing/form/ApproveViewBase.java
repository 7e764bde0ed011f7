package zaltenix.iasst.t1.billing.form;

import zaltenix.iasst.t1.billing.DisplayController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;

/**
 * Display of a record of a template with workflow.
 */
public class ApproveViewBase extends DisplayController {

    /**
     * Adds nothing to DisplayController; headerModel is passed on unchanged.
     */
    public ApproveViewBase(FormModel model, BaseFormModel headerModel) {
        super(model, headerModel);
    }
}
