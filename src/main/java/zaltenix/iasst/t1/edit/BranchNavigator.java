/*
 * Holds the next-button logic shared by yes/no branching steps, which build one with themselves,
 * their parent and the YesNoPart and call execute from handleNext. On a last page it only calls
 * submitOrDefer. Otherwise it validates input and refuses while the step's event handler is busy.
 * It then reads the text value of the field named by bandingName and opens yesNav when that value
 * is "True", else noNav. openTarget makes a child step for the found page and refreshes it once
 * its view has loaded, or falls back to the step's goNext when the page id is not in the wizard.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.field.factory.ComponentHolder;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.i.wizard.NavTarget;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.model.i.wizard.YesNoPart;

public class BranchNavigator {

    YesNoPart navAction;
    WizardStep step;
    WizardStep parentStep;

    public BranchNavigator(WizardStep step, WizardStep parentStep, YesNoPart action){
        this.parentStep = parentStep;
        this.navAction = action;
        this.step = step;
    }

    public boolean execute(){
        if (step.config.last) {
            step.submitOrDefer();
        } else {
            boolean result = step.validateInput();

            if(!result)
                return false;

            if (step.eventHandler.busy) {
                ToastUtil.showToast(StringResources.getString(R.string.msg_create_handlingevent));
                return false;
            }

            ComponentHolder holder = step.fieldsAdapter.getHolder(navAction.bandingName);

            if(holder != null){
                TextValue value = holder.view.getModel();

                // The match is exact and case-sensitive. "true", "TRUE" and a null value all pick
                // noNav.
                NavTarget target = value.value != null && value.value.equals("True") ? navAction.yesNav : navAction.noNav;

                openTarget(target);

                return true;

            } else {
                // If the step has no holder for the branch field, the whole wizard ends.
                step.showNextError();
            }
        }

        // Reached after submitOrDefer or a missing holder, so a last page reports false even
        // though submitting has started.
        return false;
    }

    public void openTarget(NavTarget target){
        final WizardPage nextDef = step.info.wizard.findPage(target.id);

        if (nextDef != null) {
            final WizardStep nextStep = step.createChild(nextDef);

            nextStep.loadView(new TaskScheduler() {
                @Override
                public void onTick() {
                    nextStep.refresh();
                }
            });
        } else {
            step.goNext();
        }

    }

}
