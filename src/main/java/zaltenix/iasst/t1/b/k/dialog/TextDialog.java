/*
 * Dialog that shows a title and a block of text. The text is handed to a CacheDialog form model
 * along with the layout info and view, and DialogSubController handles events.
 */
package zaltenix.iasst.t1.b.k.dialog;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.event.post.DialogSubController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.request.CacheDialog;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class TextDialog extends BaseDialog
{
    /**
     * Content passed unchanged to CacheDialog when createFormData runs.
     */
    String text;

    public TextDialog(FormModel model, String title, String content)
    {
        super(model);
        this.message = title;
        this.text = content;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        return new CacheDialog(info, view, text);
    }

    @Override
    protected BillEventController createEventHandler(BaseFormPresenter presenter, FormModel model, T1CollapsibleListView host)
    {
        return new DialogSubController(presenter, model, host);
    }
}
