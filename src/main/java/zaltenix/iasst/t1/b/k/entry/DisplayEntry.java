/*
 * Read-only presenter for one detail row. It reuses the EntryForm it was given instead of building
 * a new one, shows it in a T1EntryDisplayView, renders its fields through a ReadOnlySelector and
 * hides the bottom bar after each refresh. EntryListAdapter still opens rows of this type when its
 * list is read-only.
 */
package zaltenix.iasst.t1.b.k.entry;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.field.factory.HolderRegistry;
import zaltenix.iasst.t1.field.factory.ReadOnlySelector;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.view.T1Module.Entry.T1EntryDisplayView;

public class DisplayEntry extends EntryPresenter
{
    public DisplayEntry(String id, EntryForm model, EntryListAdapter adapter, FormModel mainModel, JSONObject data) throws JSONException
    {
        super(id, adapter, mainModel, data);
        formData = model;
        this.viewClass = T1EntryDisplayView.class;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        // Points the reused form's httpHandler at this presenter's current view before handing the
        // form back, since the form was created for another screen.
        formData.httpHandler = this.view;
        return formData;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // Runs after the parent refresh has made the save button visible, so display mode ends
        // with it hidden.
        view.bottomView.setVisibility(View.GONE);
    }

    @Override
    protected HolderRegistry createFieldsAdapter()
    {
        return new ReadOnlySelector(this);
    }
}
