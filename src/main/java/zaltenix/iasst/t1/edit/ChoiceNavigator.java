/*
 * Holds the next-button logic shared by radio-choice steps, which build one with themselves, their
 * parent and the RadioPart and call execute from handleNext. On a last page it only calls
 * submitOrDefer. Otherwise it validates and refuses while the event handler is busy. It then reads
 * the text of the field named by bandingName and opens the page of the RadioOption that findOption
 * matches to that text. openTarget makes a child step for the page and refreshes it after its view
 * loads, or falls back to goNext when the page id is not in the wizard.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.field.factory.ComponentHolder;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.i.wizard.RadioOption;
import zaltenix.iasst.t1.model.i.wizard.RadioPart;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;

public class ChoiceNavigator {

    WizardStep parentStep;
    WizardStep step;
    RadioPart choiceAction;

    public ChoiceNavigator(WizardStep step, WizardStep parentStep, RadioPart choiceAction){
        this.parentStep = parentStep;
        this.choiceAction = choiceAction;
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

                return  false;
            }

            ComponentHolder holder = step.fieldsAdapter.getHolder(this.choiceAction.bandingName);

            if(holder != null){
                TextValue val = holder.view.getModel();

                // A null or empty value means nothing was chosen. The toast appends the field's
                // title to the prompt, and the user stays on this page.
                if(val.value == null || val.value.equals("")) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_wizard_choose) + holder.getState().title);

                    return false;
                }

                RadioOption option = this.choiceAction.findOption(val.value);

                if(option != null) {

                    openTarget(option);

                    return true;
                }
            }

            // Reached when the holder is missing or no option matches the value. Either case ends
            // the whole wizard.
            step.showNextError();
            return false;
        }

        return false;
    }

    public void openTarget(RadioOption option){
        final WizardPage nextDef = step.info.wizard.findPage(option.nav.id);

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
