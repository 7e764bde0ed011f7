/*
 * Variant of CreateDialog that takes an explicit title and key instead of an ActionItem and posts
 * a LinkPostAction built from that key. The presenter and the DialogFormController event handling
 * are inherited.
 */
package zaltenix.iasst.t1.b.k.dialog;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.request.LinkPostAction;

public class KeyDialog extends CreateDialog
{
    String key;

    public KeyDialog(BaseFormPresenter presenter, FormModel m, String title, String key)
    {
        super(presenter, m);
        this.message = title;
        this.key = key;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        return new LinkPostAction(this.presenter, this.info, view, key);
    }
}
