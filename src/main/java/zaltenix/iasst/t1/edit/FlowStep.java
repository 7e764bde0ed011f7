/*
 * Editable wizard step that renders in a T1WizardCreateView, builds fields with FieldBuilder and
 * loads through CreateActionController. Its children come from createStep, which delegates to
 * PresenterFactory.createHandler and which subclasses may override. handleResponse feeds a
 * location selection back into the shared form data.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.PresenterFactory;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.billing.action.CreateActionController;
import zaltenix.iasst.t1.field.factory.FieldBuilder;
import zaltenix.iasst.t1.field.factory.HolderRegistry;
import zaltenix.iasst.t1.model.approval2.FilterNode;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.dialog.LocationFormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardCreateView;

public class FlowStep extends WizardStep {

    public FlowStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel info, WizardPage page) {
        super(root, previous, parent, info, page);
        this.viewClass = T1WizardCreateView.class;

    }

    @Override
    protected HolderRegistry createFieldsAdapter(){

        FormModel toUse = info;

        // the step takes over the previous step's model; the builder keeps the current one
        if(previous != null)
            info = previous.info;

        return new FieldBuilder(this, toUse);
    }


    @Override
    WizardStep createChild(WizardPage next){

        // Only a RemoteStep on a first page that is not the last passes itself as previous; every
        // other child gets null.
        return createStep(root == null ? this : root, (this instanceof RemoteStep &&  config.first && !config.last ? this :null), this, info, next);
    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter presenterBase,FormModel model, T1CollapsibleListView view){
        return  new CreateActionController(presenterBase, model, view);
    }

    protected WizardStep createStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel formModel, WizardPage wizardPage){
        return PresenterFactory.createHandler(root, previous, parent, formModel, wizardPage);
    }

    /**
     * formData must be a LocationFormModel here, or the cast throws ClassCastException.
     */
    public void handleResponse(FilterNode selectedNode, OptionItem item) {
        ((LocationFormModel)formData).setSelection(selectedNode, item);
    }
}
