/*
 * Makes the next button of this step follow a yes/no branch. The constructor builds a
 * BranchNavigator from this step, its parent and the YesNoPart, and handleNext hands every press
 * to that navigator.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.model.i.wizard.YesNoPart;

public class BranchAltStep extends CreateUpdatePage {

    YesNoPart action;
    BranchNavigator navigator;

    public BranchAltStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel form, WizardPage page, YesNoPart action, BaseFormModel model) {
        super(root, previous, parent, form, page, model);
        this.action = action;

        navigator  =new BranchNavigator(this, parent, action);
    }

    @Override
    protected boolean handleNext(){
        return navigator.execute();
    }

}
