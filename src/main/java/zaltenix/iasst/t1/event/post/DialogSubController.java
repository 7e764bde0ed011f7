package zaltenix.iasst.t1.event.post;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.model.request.InsertRequest;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

/**
 * Dialog controller that posts through an InsertRequest; building the post and handling the
 * response are unchanged.
 */
public class DialogSubController extends DialogFormController {
    public DialogSubController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
    }

    @Override
    public DataRequest createHandler() {
        return new InsertRequest();
    }
}
