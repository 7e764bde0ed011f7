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

/**
 * Wizard step for the create/update form; it reuses a form model supplied by the caller and starts
 * with an empty submit request.
 */
public class CreateUpdatePage extends WizardStep {

    public CreateUpdatePage(WizardStep parent, WizardStep root, WizardStep previous, FormModel formData, WizardPage config, BaseFormModel formModel) {
        super(parent, root, previous, formData, config);
        this.formModel = formModel;
        formResponseData = new SubmitRequest();
    }

    @Override
    protected BaseFormModel buildModel()
    {
        // Attach this step's HTTP helper before handing the model out, so requests made through
        // the model go through this step.
        formModel.httpHandler=httpHelper;
        return formModel;
    }

    @Override
    protected HolderRegistry createEditor() {
        // A follow-on step keeps the form info of the step before it, so all pages of one wizard
        // build fields against the same form; the first step keeps its own.
        if (previous != null)
            formInfo = previous.formInfo;
        return new FieldBuilder(this, formInfo);
    }

    @Override
    WizardStep createChild(WizardPage config1) {
        // Children always hang off the wizard root; only when this step has no root does it become
        // the parent itself.
        WizardStep parent2 = root == null ? this : root;
        // Only a highlight step that is the first page and not also the last is passed on to the
        // child; in every other case the child gets null.
        HighlightStep parent1 = this instanceof HighlightStep && this.config.first && !this.config.last ? (HighlightStep) this : null;
        return PresenterFactory.create(parent2, parent1, this, formInfo, config1, formModel);
    }

    @Override
    protected AbstractActionController createActionHandler(BaseFormPresenter parent, FormModel formInfo, T1CollapsibleListView actionList)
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
        // Editing needs the right named by the form's right code; without it a toast is shown and
        // false is returned so the action does not go ahead.
        if (!formInfo.controller.hasRight(formInfo.rightCode)) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_base_norightedit));
            canTrigger = false;
        } else {
            canTrigger = true;
        }
        return canTrigger;
    }

}
