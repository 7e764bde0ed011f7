/*
 * Dialog with a caller-supplied title that posts a MenuAction built only from the layout info and
 * the view, with ItemController handling its events.
 */
package zaltenix.iasst.t1.b.k.dialog;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.event.post.ItemController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.request.MenuAction;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class SimpleDialog extends BaseDialog
{
    public SimpleDialog(FormModel model, String message)
    {
        super(model);
        this.message = message;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        // Unlike the other dialogs here, no item id, key or presenter goes into the request.
        return new MenuAction(this.info, this.view);
    }

    @Override
    protected BillEventController createEventHandler(BaseFormPresenter presenter, FormModel model, T1CollapsibleListView host)
    {
        return new ItemController(presenter, model, host);
    }
}
