/*
 * Presenter that edits an existing record, with a SubmitRequest model, a T1EditView, an
 * UpdateActionController loader and EditEntry sub-entries. Its form data is rebuilt from the
 * record passed in. Submitting needs update rights for the template. After a successful submit the
 * view goes back. updateModel forwards the new cache to each DisplayController listener, so the
 * display that opened this editor shows the saved values.
 */
package zaltenix.iasst.t1.billing;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.billing.action.UpdateActionController;
import zaltenix.iasst.t1.b.k.entry.EditEntry;
import zaltenix.iasst.t1.b.k.entry.EntryListAdapter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.SubmitRequest;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.T1EditView;

public class EditController extends BaseFormPresenter<SubmitRequest, T1EditView> {

    /**
     * Holds the record passed in; it hides the inherited model field, which holds the
     * SubmitRequest.
     */
    private BaseFormModel model;
    public EditController(FormModel formModel, BaseFormModel defaultData) {
        super(formModel);
        this.model = defaultData;
        viewClass = (Class<T1EditView>) T1EditView.class;
        // super is needed because the field name above hides the inherited one.
        super.model = new SubmitRequest();
    }

    @Override
    protected BaseFormModel createFormData() {
        BaseFormModel formData = null;
        try {
            // A model is built from the given model's form data. If parsing it fails (a JSON error
            // escapes unchecked), the given model itself is used and rebound to this view.
            formData = ModelFactory.createBillDetail(model.getFormData(), info,view);
        } catch (Exception e) {
            e.printStackTrace();
            formData = model;
            formData.httpHandler = view;
        }
        return formData;
    }

    @Override
    protected boolean checkRight() {
        // Without update rights a toast is shown and false is returned.
        if (!info.loaderCache.canUpdate(info.templateName)) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_base_norightedit));
            return false;
        }else return true;
    }

    @Override
    protected void onSubmitSuccess() {
        super.onSubmitSuccess();
        view.goBack();
    }

    @Override
    public void updateModel(SubmitRequest cache) {
        super.updateModel(cache);
        // Other listener types do not receive the cache; DisplayController listeners get it after
        // this presenter has taken it.
        for (Bindable b : listeners) {
            if (b instanceof DisplayController)
                ((DisplayController) b).updateModel(cache);
        }
    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter presenter, FormModel f, T1CollapsibleListView o) {
        return new UpdateActionController(presenter, f,o);
    }

    @Override
    public BaseFormPresenter createEditEntry(String actionName, EntryForm form, JSONObject json, EntryListAdapter adapter) throws JSONException {
        // Sub-entries are EditEntry, so nested lists can be edited along with the form.
        return new EditEntry(actionName,form, adapter,info,json);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }


    @Override
    public String getCreateTitle() {
        return StringResources.getString(R.string.create_update);
    }
}
