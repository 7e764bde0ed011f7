/*
 * Read-only variant of WizardStep that takes its form data from the caller instead of building it.
 * It shows that data in a T1WizardDisplayView and uses AltFieldBuilder, ViewActionController and
 * DisplayEntry for fields, loading and entries. Children come from
 * PresenterFactory.createModeHandler and receive the same form data. Its submitOrDefer never
 * submits: it closes the wizard on the finishing page and otherwise moves on.
 */
package zaltenix.iasst.t1.edit;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.PresenterFactory;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.billing.action.ViewActionController;
import zaltenix.iasst.t1.b.k.entry.DisplayEntry;
import zaltenix.iasst.t1.b.k.entry.EntryListAdapter;
import zaltenix.iasst.t1.field.factory.AltFieldBuilder;
import zaltenix.iasst.t1.field.factory.HolderRegistry;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardBaseView;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardDisplayView;

public class DisplayStep extends WizardStep {
    public DisplayStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel info, WizardPage page, BaseFormModel formData){
        super(root, previous, parent, info, page);
        // On a first page, initView keeps this same object, because createFormData returns it. On
        // later pages it is replaced by the first-page ancestor's data.
        this.formData = formData;

        this.viewClass = T1WizardDisplayView.class;
    }
    @Override
    public void initView(){
        super.initView();

        ((T1WizardBaseView) view).nextButton.setBackgroundColor(Color.parseColor("#FF5497E5"));
    }

    @Override
    public boolean isReadOnly(){
        return true;
    }

    @Override
    protected HolderRegistry createFieldsAdapter(){
        return new AltFieldBuilder(this, this.info);
    }


    @Override
    protected BaseFormModel createFormData(){
        // Points the supplied model's httpHandler at this step's view. initView calls this only on
        // a first page, after the view exists.
        this.formData.httpHandler = this.view;

        return this.formData;
    }
    @Override
    WizardStep createChild(WizardPage next){

        // previous is this step only for a HighlightDisplayStep on a first page that is not the
        // last; every other child gets null.
        return PresenterFactory.createModeHandler(root == null ? this : root, (this instanceof HighlightDisplayStep &&  config.first && !config.last ? this :null), this, info, next, formData);
    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter presenterBase, FormModel info, T1CollapsibleListView view){
        return new ViewActionController(presenterBase, info, view);
    }


    @Override
    public void submitOrDefer(){
        if (shouldShowFinish()) {
            finishAll();
        } else {
            goNext();
        }
    }

    @Override
    public BaseFormPresenter createEditEntry(String refKey, EntryForm entryForm, JSONObject json, EntryListAdapter adapter) throws JSONException {
        return new DisplayEntry(refKey, entryForm, adapter, info, json);
    }

}
