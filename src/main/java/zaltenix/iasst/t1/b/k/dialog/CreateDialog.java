/*
 * Dialog that posts a BillPostAction for one ActionItem, titled with that item's title, with a
 * DialogFormController handling its events. The presenter that opens it is kept in a public field
 * and passed into the form data.
 */
package zaltenix.iasst.t1.b.k.dialog;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.event.post.DialogFormController;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.request.BillPostAction;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class CreateDialog extends BaseDialog
{
    public BaseFormPresenter presenter;
    /**
     * Item whose id goes into the request. The two-argument constructor leaves it null; KeyDialog
     * uses that constructor, overrides createFormData and never reads it.
     */
    ActionItem model;

    public CreateDialog(BaseFormPresenter presenter, FormModel m)
    {
        super(m);
        this.presenter = presenter;
    }

    public CreateDialog(BaseFormPresenter presenter, FormModel m, ActionItem model)
    {
        super(m);
        this.presenter = presenter;
        this.model = model;
        this.message = model.title;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        // model.id is read here when the form data is built, so the three-argument constructor is
        // the one to use unless a subclass replaces this method.
        return new BillPostAction(presenter, this.info, view, model.id);
    }

    @Override
    protected BillEventController createEventHandler(BaseFormPresenter presenter, FormModel model, T1CollapsibleListView host)
    {
        return new DialogFormController(presenter, model, host);
    }
}
