/*
 * Read-only presenter that shows a record passed in as defaultData. It uses ReadOnlySelector field
 * holders, a ViewActionController loader and DisplayEntry sub-entries. submitOrDefer opens an
 * EditController over the same form data and registers this controller as its listener. After an
 * edit, EditController.updateModel calls this class's updateModel, which resets the cached form
 * data, clears the form and sets the title again.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.Bindable;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.billing.action.ViewActionController;
import zaltenix.iasst.t1.b.k.entry.DisplayEntry;
import zaltenix.iasst.t1.b.k.entry.EntryListAdapter;
import zaltenix.iasst.t1.field.factory.HolderRegistry;
import zaltenix.iasst.t1.field.factory.ReadOnlySelector;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;

public class DisplayController extends BaseFormPresenter<ItemDataLoader, T1DisplayView> implements Bindable {
    public DisplayController(FormModel formModel, BaseFormModel defaultData) {
        super(formModel);
        // Form data is set up front, so createFormData hands back this same object rather than
        // building a new one.
        this.formData = defaultData;
        viewClass = (Class<T1DisplayView>) T1DisplayView.class;
    }

    @Override
    public void refresh() {
        super.refresh();
        view.setTitle(getThumbUrl());
        // The bottom view, which leads to editing, is shown only when the loader cache grants
        // update rights for this template.
        boolean editable = info.loaderCache.canUpdate(info.templateName);
        view.bottomView.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected BaseFormModel createFormData() {
        // The object is rebound to the current view each time, so its requests go to the view in
        // use.
        formData.httpHandler = view;
        return formData;
    }

    @Override
    public void submitOrDefer() {
        DialogHelper.runAction(info.templateName, "Update", new Callback2<String>() {
            @Override
            public void onResult(@NonNull String s) {

            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                // The edit presenter gets the same info and form data object this display holds.
                EditController editController = (EditController) PresenterFactory.createEditController(info, formData);
                // Registering this controller makes EditController.updateModel forward the saved
                // cache here.
                editController.addListener(DisplayController.this);
                editController.loadView(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        editController.refresh();
                    }
                });
            }
        });

    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter presenter, FormModel f, T1CollapsibleListView o) {
        return new ViewActionController(presenter,f,o);
    }

    @Override
    protected HolderRegistry createFieldsAdapter() {
        return new ReadOnlySelector(this);
    }

    @Override
    public BaseFormPresenter createEditEntry(String actionName, EntryForm form, JSONObject json, EntryListAdapter adapter) throws JSONException {
        // Sub-entries are built as DisplayEntry, so nested lists stay read-only as well.
        return new DisplayEntry(actionName,form, adapter,info,json);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void updateModel(ItemDataLoader cache) {
        super.updateModel(cache);
        ((CachedFormModel)formData).reset();
        clearForm();
        view.setTitle(getThumbUrl());
    }
}
