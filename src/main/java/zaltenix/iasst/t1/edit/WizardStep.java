/*
 * Base presenter for one wizard page. Steps form a chain: each knows the root, the step it was
 * chained from (previous) and its parent, and a child is made for each page as the user presses
 * next. In initView a step adopts the form data and field renderer of the nearest step, itself or
 * a parent, whose page is first. handleNext either validates and moves on or submits. goNext
 * resolves the next page through a fallback order and refreshes the child once its view loads.
 * finishAll and showNextError close the whole chain.
 */
package zaltenix.iasst.t1.edit;

import android.widget.LinearLayout;

import org.json.JSONException;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ImageManager;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.FormSection;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.model.approval2.SubmitRequest;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.FieldPart;
import zaltenix.iasst.t1.model.i.wizard.PageContent;
import zaltenix.iasst.t1.model.i.wizard.Part;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardBaseView;
import zaltenix.iasst.t1.view.T1Module.Wizard.T1WizardCreateView;

public class WizardStep extends BaseFormPresenter<ItemDataLoader, T1WizardBaseView> {

    /**
     * The page this step shows. Its first, last, nav, nextText, title and items are read from
     * here.
     */
    public WizardPage config;
    public WizardStep root;
    public WizardStep previous;
    public WizardStep parent;


    /**
     * root falls back to this, so it is never null; previous may be null.
     */
    public WizardStep(WizardStep root, WizardStep previous, WizardStep parent, FormModel info, WizardPage page) {
        super(info);
        this.viewClass = T1WizardCreateView.class;
        this.config = page;
        this.parent = parent;
        this.model = new ItemDataLoader();
        this.root = root != null ? root : this;
        this.previous = previous;
    }

    @Override
    public void initView() {

        eventHandler = new BillEventController(this, this.info, view);

        loader = createLoader(this, this.info, view);

        fieldsAdapter = createFieldsAdapter();

        // Starts from the parent's field adapter contents. The branch and choice navigators look
        // up their field through this adapter.
        if(parent != null){
            fieldsAdapter.copyFrom(parent.fieldsAdapter);
        }

        // Only a first page creates form data and a renderer; later pages inherit them below.
        if(config.first){
            formData = createFormData();
            fieldRenderer = new FieldValueFiller(this, this.info, view);
        }


        // findActiveStep returns this when config.first, so a first page keeps what it just made.
        // If there is no first-page step in the chain, formData and fieldRenderer are left as they
        // were.
        WizardStep activeStep = findActiveStep();

        if(activeStep != null){
            formData = activeStep.formData;
            fieldRenderer =  activeStep.fieldRenderer;
        }

        view.setTitle(this.config.title);


        ((T1WizardBaseView) view).nextButton.setOnClickListener(new ClickThrottle(){
            @Override
            public void onThrottledClick() {
                handleNext();
            }
        });

        // The button reads finish instead of the page's next text when this step ends the wizard.
        if(shouldShowFinish()){

            ((T1WizardBaseView) view).nextButton.setText(StringResources.getString(R.string.create_finish));

        } else {
            ((T1WizardBaseView) view).nextButton.setText(config.nextText);
        }
    }

    @Override
    protected void onSubmitSuccess() {
        WizardStep activeStep = findActiveStep();

        if(activeStep != null)
            activeStep.markCreated();

        // Example: if the active step is the root, markCreated above has just set root.submitted,
        // so the toast and finish run at once. Otherwise they wait until the root's form data has
        // loaded.
        if (shouldShowFinish()) {

            if(!root.submitted){
                root.getFormData().callIfLoaded(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ToastUtil.showToast(getCreateTitle() + StringResources.getString(R.string.msg_create_success));

                        finishAll();

                        ImageManager.clearImageCache();
                    }
                });

                return;
            }

            ToastUtil.showToast(getCreateTitle() + StringResources.getString(R.string.msg_create_success));

            finishAll();

            ImageManager.clearImageCache();
        } else {
           goNext();
        }
    }


    /**
     * Submits when this is the last page or the next page is a Combie page. Otherwise it
     * validates, refuses while an event is being handled, and moves on. Only that last case
     * returns true.
     */
    protected boolean handleNext(){

        if (config.last || isCombined()) {
            submitOrDefer();
        } else {
            boolean result = validateInput();

            if(!result)
                return false;

            if (eventHandler.busy) {
                ToastUtil.showToast(StringResources.getString(R.string.msg_create_handlingevent));
                return false;
            }

            goNext();

            return true;
        }

        return false;
    }

    private boolean isCombined(){
        WizardPage nextDef = resolveNextDef();

        return (nextDef != null && nextDef.pageType != null && nextDef.pageType.equals("Combie")) ;
    }

    /**
     * Looks up config.nav.id in this step's wizard, then in previous's, then in the root's. If all
     * fail, it looks up the active step's targetDef.nav.id in the root's wizard. Returns null when
     * nothing matches.
     */
    protected WizardPage resolveNextDef(){
        WizardPage nextDef;
        nextDef = this.info.wizard.findPage(config.nav.id);

        if(nextDef != null)
            return nextDef;

        if(previous != null){
            nextDef = previous.info.wizard.findPage(config.nav.id);

            if(nextDef != null)
                return nextDef;
        }

        nextDef = root.info.wizard.findPage(config.nav.id);

        if(nextDef != null)
            return nextDef;

        WizardPage active = getActiveDef();

        if(active != null) {
            nextDef = root.info.wizard.findPage(active.nav.id);

            if (nextDef != null)
                return nextDef;
        }

        return null;

    }

    protected void goNext(){
        final WizardPage nextDef = resolveNextDef();

        if (nextDef != null) {
            final WizardStep nextStep = createChild(nextDef);

            nextStep.loadView(new TaskScheduler() {
                @Override
                public void onTick() {
                    nextStep.refresh();
                }
            });
        } else {
            // If the next page cannot be resolved, the whole wizard ends.
            showNextError();
        }
    }


    /**
     * Walks up the parent chain, clearing the loader only on the topmost step and closing each
     * parent's view, then closes this view.
     */
    protected void finishAll(){
        WizardStep current = this;

        while (current != null){
            if(current.parent == null)
                current.model = null;

            current = current.parent;

            if(current != null){
                current.view.finishSilently();
            }
        }

        view.goBack();
    }

    public void showNextError(){
        ToastUtil.showToast(StringResources.getString(R.string.msg_wizard_nexterr));
        finishAll();
    }

    @Override
    protected void buildFields(){
        // index and the section total go to createSectionLayout. A part that is not a FieldPart,
        // or that has no header restriction for its bandingName, gets no cell.
        int index = 0;

        LinearLayout top = view.addSection("", 0);

        for(FormSection sec: config.items){

            LinearLayout section = createSectionLayout(top, sec, config.items.size(), index++);

            // Every section in config.items must be a PageContent, or the cast throws
            // ClassCastException.
            for(Part part : ((PageContent)sec).parts){
                if(part instanceof FieldPart){
                    ItemRestriction restriction  = this.info.header.findDetail(((FieldPart)part).bandingName);

                    if(restriction != null){
                        fieldRenderer.addCell(restriction, section, view);
                    }
                }
            }
        }

    }


    @Override
    protected LinearLayout createGroupLayout(LinearLayout top, String title, int total, int index) {
        // Example: with one section (total 1), fields go straight into top; with two or more, each
        // section gets its own titled group.
        if(total > 1)
            top = view.addGroup(title, top);

        return top;
    }

    /**
     * A base step makes no child; FlowStep and DisplayStep return the step for the next page.
     */
    WizardStep createChild(WizardPage next){
        return null;
    }

    /**
     * Walks from this step through its parents and returns the first step whose page is marked
     * first, or null if there is none.
     */
    WizardStep findActiveStep(){

        WizardStep active = this;

        while (active != null){
            if(active.config.first){
                return active;
            }

            active = active.parent;
        }

        return null;
    }

    boolean isSpecialStep(){
        WizardStep activeStep = findActiveStep();

        return activeStep != null && (activeStep instanceof RemoteStep || activeStep instanceof HighlightDisplayStep || activeStep instanceof HighlightStep);
    }

    /**
     * Returns the active step's targetDef when that step is a RemoteStep, HighlightDisplayStep or
     * HighlightStep. Returns null for any other step, or when there is no active step.
     */
    WizardPage getActiveDef(){
        WizardStep activeStep = findActiveStep();

        return activeStep != null && activeStep instanceof RemoteStep ? ((RemoteStep)activeStep).targetDef :
                activeStep != null && activeStep instanceof HighlightDisplayStep ? ((HighlightDisplayStep)activeStep).targetDef :
                        activeStep != null && activeStep instanceof HighlightStep ? ((HighlightStep)activeStep).targetDef  : null;
    }

    /**
     * Example: in such a chain, on the loaded model's last page, a targetDef that is not last
     * keeps the button text as nextText, and a successful submit moves on instead of finishing.
     */
    boolean shouldShowFinish(){
        if(isSpecialStep()){
            WizardPage target = getActiveDef();

            return config.last && target.last;
        }

        return config.last;
    }

    /**
     * Set by markCreated. onSubmitSuccess reads it on the root to decide whether to wait for the
     * root's form data.
     */
    boolean submitted = false;

    public void markCreated() {
        submitted = true;

        // Replaces the ItemDataLoader set in the constructor.
        this.model = new SubmitRequest();
    }

    @Override
    public void applyForm(final BaseFormModel form){
        // If filling fails with a JSON error, the error view offers to apply the raw result
        // instead.
        if(this.fieldRenderer != null){
            try {
                ((FieldValueFiller)this.fieldRenderer).applyFieldValues(form, this.config);
            } catch (JSONException e) {
                view.showError(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        attachForm(form);
                    }
                });
            }
        }
    }
}
