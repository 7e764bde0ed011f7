/*
 * Counterpart of HighlightDisplayStep built on CreateUpdatePage. It is constructed with the target
 * page as config, but refresh loads the form model named by the CombieNext and replaces config
 * with that model's first page. Then it runs the full setup and the base refresh. bindForm loads
 * data keyed by the root's form title when the link field's base type matches the root's template,
 * and ends the wizard otherwise.
 */
package zaltenix.iasst.t1.edit;

import android.view.View;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.model.i.wizard.CombieNext;
import zaltenix.iasst.t1.model.i.wizard.WizardDataLoader;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;

public class HighlightStep extends CreateUpdatePage {
    LoadAction loadAction;
    WizardPage targetDef;
    CombieNext action;

    public HighlightStep(WizardStep root, WizardStep previous, WizardStep parent, WizardPage target, CombieNext action, BaseFormModel formData) {
        super(root, previous, parent, null, target, formData);

        this.action = action;
        this.loadAction = new LoadAction(this, parent, action);
        this.targetDef = target;



    }
    /**
     * Empty, so no setup runs before refresh has a loaded model; setupBase performs the setup
     * afterwards.
     */
    @Override
    public void initView(){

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
                // The page passed to the constructor is dropped here. targetDef still holds it for
                // getActiveDef.
                HighlightStep.this.config = HighlightStep.this.info.wizard.firstPage();

                setupBase();

                baseRefresh();

            }
        });

    }

    @Override
    protected void bindForm(final TaskScheduler onLoaded){

        final FormField field = this.info.wizard.findField(this.action.thisField);

        // Example: if the field's baseType is null or differs from root.info.templateName, loading
        // is skipped and showNextError is called.
        if (field != null && field.baseType != null && field.baseType.equals(root.info.templateName)) {
            final String formId = root.getFormTitle();

            final WizardDataLoader dataLoader = ModelFactory.createWizardLoader(this.info, this.view);

            dataLoader.load(this.info.templateName, action.thisField, formId, new TaskScheduler() {
                @Override
                public void onTick() {

                    HighlightStep.this.view.onItemDeleted(View.GONE);

                    HighlightStep.this.attachForm(dataLoader);

                    if (onLoaded != null) {
                        onLoaded.onTick();
                    }
                }
            }, null);
        } else {
            showNextError();
        }
    }
}
