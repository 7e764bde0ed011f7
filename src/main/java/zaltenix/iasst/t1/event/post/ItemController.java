/*
 * FormController variant that posts through a SubmitRequest; the post values and reply handling
 * are those of FormController.
 */
package zaltenix.iasst.t1.event.post;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.model.request.SubmitRequest;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class ItemController extends FormController {
    public ItemController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
    }

    @Override
    public DataRequest createHandler() {
        return new SubmitRequest();
    }
}
