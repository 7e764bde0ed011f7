/*
 * A create presenter whose form data is a code query built from the inherited info and view, plus
 * the object id given at construction.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.loaders.ModelFactory;

public class ObjectBillController extends CreateController {
    String objectId;

    public ObjectBillController(FormModel model, String objectId) {
        super(model);
        this.objectId = objectId;
    }

    @Override
    protected BaseFormModel createFormData() {
        return ModelFactory.createCodeQuery(info, view, objectId);
    }
}
