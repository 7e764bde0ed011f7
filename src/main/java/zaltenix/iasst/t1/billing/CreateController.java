/*
 * Create-form presenter that uses an ItemDataLoader model and a T1CreateView-based view. setInfo
 * stores a FilterNode and OptionItem selection and applies it to the current form data. After a
 * successful submit, the selection decides the next step. With no selection, or a one-to-many one,
 * the form is cleared and new form data carrying the same selection is attached once loaded.
 * Otherwise the view goes back.
 */
package zaltenix.iasst.t1.billing;

import android.view.View;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.action.CreateActionController;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.model.approval2.FilterNode;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.dialog.LocationFormModel;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

public class CreateController<V extends T1CreateView> extends BaseFormPresenter<ItemDataLoader, V> {

    /**
     * Selection kept across submits so it can be reapplied to each new form data; it stays null
     * until setInfo runs.
     */
    private FilterNode info2;
    private OptionItem settings;
    public CreateController(FormModel formModel) {
        super(formModel);
        viewClass = (Class<V>) T1CreateView.class;
        model = new ItemDataLoader();
    }

    @Override
    protected void onSubmitSuccess() {
        super.onSubmitSuccess();
        // A null selection counts like a one-to-many one, so the user stays on the form to enter
        // another record.
        if (info2 == null||info2.oneToMany) {
            fieldRenderer.resetAll();
            // The item-checked indicator is shown while the new form data loads, and hidden in the
            // callback just before the form is attached.
            view.onItemChecked(View.VISIBLE);
            formData = createFormData();
            ((LocationFormModel) formData).setSelection(info2, settings);
            formData.callIfLoaded(new TaskScheduler() {
                @Override
                public void onTick() {
                    view.onItemChecked(View.GONE);
                    attachForm(formData);
                }
            });
        }else
            view.goBack();
    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter presenter, FormModel f, T1CollapsibleListView o) {
        return new CreateActionController(presenter, f,o);
    }

    /**
     * Also casts formData, so it must run after the form data has been created as a
     * LocationFormModel.
     */
    public void setInfo(FilterNode item, OptionItem item1) {
        this.info2 = item;
        this.settings = item1;
        ((LocationFormModel)formData).setSelection(item,item1);
    }

}
