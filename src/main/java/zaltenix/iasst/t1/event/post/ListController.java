/*
 * FormController variant that posts through a DeleteRequest; the post values and reply handling
 * are unchanged.
 */
package zaltenix.iasst.t1.event.post;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.model.request.DeleteRequest;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class ListController extends FormController {
    public ListController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
    }

    @Override
    public DataRequest createHandler() {
        return new DeleteRequest();
    }
}
