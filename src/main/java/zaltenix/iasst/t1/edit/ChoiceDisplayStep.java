/*
 * Read-only display step whose next button opens the page of the chosen radio option. Each press
 * goes to a ChoiceNavigator built from this step, its parent and the RadioPart.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.RadioPart;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;

public class ChoiceDisplayStep extends DisplayStep {

    RadioPart choiceAction;
    ChoiceNavigator navigator;

    public ChoiceDisplayStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel form, WizardPage page, RadioPart action, BaseFormModel formData) {
        super(root, previous, parent, form, page, formData);
        this.choiceAction = action;
        navigator = new ChoiceNavigator(this, parent, action);
    }

    @Override
    protected boolean handleNext(){
        return navigator.execute();

    }


    /**
     * Always returns true, the same answer DisplayStep gives.
     */
    @Override
    public boolean isReadOnly(){
        return true;
    }
}
