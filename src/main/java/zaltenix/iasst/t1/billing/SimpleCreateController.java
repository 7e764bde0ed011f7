/*
 * Fixes the create controller's view type to T1CreateView and adds no behaviour of its own.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

public class SimpleCreateController extends CreateController<T1CreateView> {
    public SimpleCreateController(FormModel formModel) {
        super(formModel);
    }
}
