package zaltenix.iasst.t1.event.post;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.model.request.InsertRequest;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

/**
 * Dialog controller that posts through an InsertRequest; a cache dialog has no form beneath it, so
 * the post and reply are those of FormController.
 */
public class DialogSubController extends FormController {
    public DialogSubController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
    }

    @Override
    public DataRequest createHandler() {
        return new InsertRequest();
    }
}
