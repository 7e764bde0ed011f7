/*
 * Base presenter for dialog screens that show a T1DialogView whose title is taken from the message
 * field. Subclass constructors set message, and initView copies it into the view. It supplies a
 * DeleteActionController as the loader, and subclasses choose the form data and the event handler.
 */
package zaltenix.iasst.t1.b.k.dialog;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.billing.action.DeleteActionController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.T1DialogView;

public class BaseDialog extends BaseFormPresenter<ItemDataLoader, T1DialogView>
{
    /**
     * Title text for the dialog; it stays null unless a subclass constructor assigns it.
     */
    String message;

    public BaseDialog(FormModel model)
    {
        super(model);
        this.viewClass = T1DialogView.class;
    }

    @Override
    public void initView()
    {
        // The view is only set up by super.initView(), so the message must be set after it.
        super.initView();
        this.view.setTitle(message);
    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter presenter, FormModel model, T1CollapsibleListView host)
    {
        // None of the dialog subclasses shown here override createLoader, so each of them inherits
        // this loader.
        return new DeleteActionController(presenter, model, host);
    }
}
