/*
 * Read-only display step whose next button follows a yes/no branch. Each press goes to a
 * BranchNavigator built from this step, its parent and the YesNoPart.
 */
package zaltenix.iasst.t1.edit;

import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.model.i.wizard.YesNoPart;

public class BranchDisplayStep extends DisplayStep {

    YesNoPart action;
    BranchNavigator navigator;

    public BranchDisplayStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel form, WizardPage page, YesNoPart action, BaseFormModel formData) {
        super(root, previous, parent, form, page, formData);
        this.action = action;
        navigator = new BranchNavigator(this, parent, action);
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
