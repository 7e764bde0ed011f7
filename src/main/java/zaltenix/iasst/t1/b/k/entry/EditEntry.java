/*
 * Presenter for an existing detail row that can be edited. Like DisplayEntry, it reuses the given
 * EntryForm and binds that form's httpHandler to its own T1EntryEditView.
 */
package zaltenix.iasst.t1.b.k.entry;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.view.T1Module.Entry.T1EntryEditView;

public class EditEntry extends EntryPresenter
{
    public EditEntry(String id, EntryForm model, EntryListAdapter adapter, FormModel mainModel, JSONObject data) throws JSONException
    {
        super(id, adapter, mainModel, data);
        formData = model;
        this.viewClass = T1EntryEditView.class;
    }

    @Override
    protected BaseFormModel createFormData()
    {
        formData.httpHandler = this.view;
        return formData;
    }

    @Override
    public BaseFormPresenter createEditEntry(String entryId, EntryForm model, JSONObject restriction, EntryListAdapter adapter)
    {
        // Returning this means that confirming an edit passes this same presenter to addEntry,
        // which matches its own non-null entryId and re-attaches its form instead of appending a
        // copy.
        return this;
    }
}
