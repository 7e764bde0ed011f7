/*
 * Makes the next button of this step open the page of the chosen radio option. The constructor
 * builds a ChoiceNavigator from this step, its parent and the RadioPart, and handleNext hands
 * every press to that navigator.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.RadioPart;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;

public class ChoiceAltStep extends CreateUpdatePage {

    RadioPart choiceAction;
    ChoiceNavigator navigator;

    public ChoiceAltStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel form, WizardPage page, RadioPart action, BaseFormModel model) {
        super(root, previous, parent, form, page, model);
        this.choiceAction = action;

        navigator  =new ChoiceNavigator(this, parent, action);
    }

    @Override
    protected boolean handleNext(){
        return navigator.execute();
    }

}
