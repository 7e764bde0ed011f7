/*
 * Display step that starts with no form model and no page. refresh loads a model named by the
 * CombieNext through LoadAction and takes that wizard's first page as config. Only then does it
 * run the full view setup and the base refresh. bindForm fills the form from a WizardDataLoader
 * keyed by the root step's form title, and only when the link field's base type is the root's
 * template. targetDef keeps the page passed in, for getActiveDef and shouldShowFinish.
 */
package zaltenix.iasst.t1.edit;

import android.graphics.Color;
import android.view.View;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.model.i.wizard.CombieNext;
import zaltenix.iasst.t1.model.i.wizard.WizardDataLoader;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardBaseView;

public class HighlightDisplayStep extends DisplayStep {

    LoadAction loadAction;
    WizardPage targetDef;
    CombieNext action;

    public HighlightDisplayStep(WizardStep root, WizardStep previous, WizardStep parent, WizardPage target, CombieNext action, BaseFormModel formData) {
        super(root, previous, parent, null,null, formData);

        this.action = action;
        this.loadAction = new LoadAction(this, parent, action);
        this.targetDef = target;
    }
    /**
     * Only colours the button here. WizardStep.initView reads config, which stays null until
     * refresh sets it, so the full setup waits for setupBase.
     */
    @Override
    public void initView(){
        ((T1WizardBaseView) view).nextButton.setBackgroundColor(Color.parseColor("#FF5497E5"));
    }

    void baseRefresh(){
        super.refresh();
    }

    void setupBase(){
        super.initView();
    }

    @Override
    public void refresh(){
        loadAction.load(new TaskScheduler() {
            @Override
            public void onTick() {
                HighlightDisplayStep.this.config = HighlightDisplayStep.this.info.wizard.firstPage();

                setupBase();
                baseRefresh();

            }
        });

    }

    /**
     * Left empty, so a successful submit on this step shows no toast, does not finish the wizard
     * and does not move on.
     */
    @Override
    protected void onSubmitSuccess() {

    }

    @Override
    protected void bindForm(final TaskScheduler onLoaded){

        final FormField field = this.info.wizard.findField(this.action.thisField);

        if (field != null && field.baseType != null && field.baseType.equals(root.info.templateName)) {
            final String formId = root.getFormTitle();

            final WizardDataLoader dataLoader = ModelFactory.createWizardLoader(this.info, this.view);

            dataLoader.load(this.info.templateName, action.thisField, formId, new TaskScheduler() {
                @Override
                public void onTick() {

                    HighlightDisplayStep.this.view.onItemDeleted(View.GONE);

                    HighlightDisplayStep.this.attachForm(dataLoader);

                    if (onLoaded != null) {
                        onLoaded.onTick();
                    }
                }
            }, null);
        } else {
            // A missing link field, or one whose base type differs from the root's template, ends
            // the whole wizard.
            showNextError();
        }
    }
}
