/*
 * Flow step whose next button follows a yes/no branch. handleNext forwards each press to a
 * BranchNavigator built in the constructor from this step, its parent and the YesNoPart.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.model.i.wizard.YesNoPart;

public class BranchStep extends FlowStep {

    YesNoPart action;
    BranchNavigator navigator;

    public BranchStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel form, WizardPage page, YesNoPart action) {
        super(root, previous, parent, form, page);
        this.action = action;
        navigator = new BranchNavigator(this, parent, action);
    }

    @Override
    protected boolean handleNext(){
        return navigator.execute();
    }

}
