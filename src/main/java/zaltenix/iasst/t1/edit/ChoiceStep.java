/*
 * Flow step whose next button opens the page of the chosen radio option. handleNext forwards each
 * press to a ChoiceNavigator built in the constructor from this step, its parent and the
 * RadioPart.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.i.wizard.RadioPart;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;

public class ChoiceStep extends FlowStep {

    RadioPart choiceAction;
    ChoiceNavigator navigator;

    public ChoiceStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel form, WizardPage page, RadioPart action) {
        super(root, previous, parent, form, page);
        this.choiceAction = action;
        navigator = new ChoiceNavigator(this, parent, action);
    }

    @Override
    protected boolean handleNext(){
        return navigator.execute();
    }

}
