/*
 * Wizard step for the create-update form. It supplies what the WizardStep base class asks for: the
 * form model, the field builder, the child steps and the update action controller. It also blocks
 * the action when the user lacks update rights. The FormModel passed to the constructor goes to
 * the base class, while the separate BaseFormModel becomes this step's formData. When the field
 * builder is created, the step's info object is taken over from the previous step, so the chain
 * shares it.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.PresenterFactory;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.billing.action.UpdateActionController;
import zaltenix.iasst.t1.field.factory.FieldBuilder;
import zaltenix.iasst.t1.field.factory.HolderRegistry;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.SubmitRequest;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class CreateUpdatePage extends WizardStep {

    /**
     * The formData parameter goes only to the base class; the formModel argument then overwrites
     * the formData field. model always starts as a new, empty SubmitRequest.
     */
    public CreateUpdatePage(WizardStep parent, WizardStep root, WizardStep previous, FormModel formData, WizardPage config, BaseFormModel formModel) {
        super(parent, root, previous, formData, config);
        this.formData = formModel;
        model = new SubmitRequest();
    }

    @Override
    protected BaseFormModel createFormData()
    {
        // Attach this step's view as HTTP handler before handing the model out, so requests made
        // through the model go through this step.
        formData.httpHandler=view;
        return formData;
    }

    @Override
    protected HolderRegistry createFieldsAdapter() {
        // Reusing the previous step's info makes the new FieldBuilder and later steps work on one
        // shared object. A first step, with no previous step, keeps the info it already holds.
        if (previous != null)
            info = previous.info;
        return new FieldBuilder(this, info);
    }

    @Override
    WizardStep createChild(WizardPage config1) {
        // Children hang off this step's root, or off this step when root is null; e.g. a top-level
        // step with root null passes itself.
        WizardStep parent2 = root == null ? this : root;
        // A highlight parent is passed only when this step is a HighlightStep whose config is
        // first but not last; in every other case null is passed.
        HighlightStep parent1 = this instanceof HighlightStep && this.config.first && !this.config.last ? (HighlightStep) this : null;
        return PresenterFactory.createEditHandler(parent2, parent1, this, info, config1, formData);
    }

    @Override
    protected AbstractActionController createLoader(BaseFormPresenter parent, FormModel formInfo, T1CollapsibleListView actionList)
    {
        return new UpdateActionController(parent, formInfo, actionList);
    }
    @Override
    public String getCreateTitle() {
        return StringResources.getString(R.string.create_update);
    }

    @Override
    protected boolean checkRight() {
        boolean canTrigger;
        // Rights are checked for the current template only. When update is denied, a toast
        // explains it and false stops the action; otherwise true lets it go ahead.
        if (!info.loaderCache.canUpdate(info.templateName)) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_base_norightedit));
            canTrigger = false;
        } else {
            canTrigger = true;
        }
        return canTrigger;
    }

}
