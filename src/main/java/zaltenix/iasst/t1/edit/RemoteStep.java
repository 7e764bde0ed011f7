/*
 * Links a separate form to the root's record through the field named by action.thisField. When
 * this step heads its own chain (previous is null), refresh loads the form model named by the
 * CombieNext, makes the link field read-only and starts on that model's first page. In that case
 * bindForm either loads the linked record or, through the loader's second callback, loads a form
 * seeded from the root's values. When a previous step exists, the step shows targetDef and reuses
 * the previous step's form data.
 */
package zaltenix.iasst.t1.edit;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.LookupItem;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.i.wizard.CombieNext;
import zaltenix.iasst.t1.model.i.wizard.WizardDataLoader;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;

public class RemoteStep extends FlowStep {
    LoadAction loadAction;
    WizardPage targetDef;
    CombieNext action;

    public RemoteStep(WizardStep root, WizardStep previous, WizardStep parent, WizardPage target, CombieNext action) {
        super(root, previous, parent, null,null);

        this.action = action;
        this.loadAction = new LoadAction(this, parent, action);
        this.targetDef = target;
    }
    /**
     * Empty because WizardStep.initView reads config, which only refresh sets; setupBase runs the
     * real setup afterwards.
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
        if(previous == null) {
            loadAction.load(new TaskScheduler() {
                @Override
                public void onTick() {
                    RemoteStep.this.config = RemoteStep.this.info.wizard.firstPage();

                    final FormField linkField = RemoteStep.this.info.wizard.findField(RemoteStep.this.action.thisField);
                    if (linkField != null) {
                        // Set before setupBase and baseRefresh, so both see the link field as
                        // read-only.
                        linkField.readOnly = true;
                    }

                    setupBase();
                    baseRefresh();
                }
            });
        } else {
            // A chained step skips loading and shows the page it was created for.
            config = targetDef;
            setupBase();
            baseRefresh();
        }
    }

    @Override
    protected void bindForm(final TaskScheduler onLoaded){
        if(previous == null) {

            final FormField field = this.info.wizard.findField(this.action.thisField);

            if (field != null && field.baseType != null && field.baseType.equals(root.info.templateName)) {
                // The record key comes from the root's form data under action.otherField. If there
                // is no value there, the wizard ends.
                final TextValue formId = root.getFormData().getFieldItem(action.otherField);

                if (formId == null) {
                    showNextError();
                    return;
                }

                final WizardDataLoader dataLoader = ModelFactory.createWizardLoader(this.info, this.view);

                // formId.value is the key. The first callback attaches the loaded data and calls
                // markCreated, so this step counts as already submitted.
                dataLoader.load(this.info.templateName, action.thisField, formId.value, new TaskScheduler() {
                    @Override
                    public void onTick() {

                        RemoteStep.this.view.onItemDeleted(View.GONE);

                        RemoteStep.this.attachForm(dataLoader);

                        markCreated();

                        if (onLoaded != null) {
                            onLoaded.onTick();
                        }
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        // Second callback: builds o with the key action.thisField. Its value is
                        // formId's JSON plus, when present, a "text" entry taken from the root's
                        // value for field.display.
                        final TextValue approvalValue = root.getFormData().getFieldItem(field.display);
                        JSONObject o = new JSONObject();

                        JSONObject ref = formId.getJson();

                        try {
                            if(approvalValue != null)
                                ref.put("text",approvalValue.text);

                            o.put(RemoteStep.this.action.thisField, ref);
                        } catch (JSONException e) {

                            // If building the reference fails, the error view retries the whole
                            // load.
                            RemoteStep.this.view.showError(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    bindForm(onLoaded);
                                }
                            });

                            return;
                        }

                        try {
                            FormField form = RemoteStep.this.info.wizard.findField(RemoteStep.this.action.thisField);

                            if(form.lookup != null) {
                                for(LookupItem item : form.lookup){
                                    // The root request JSON is rebuilt for each lookup item. Each
                                    // item copies the root's object under shortName into o under
                                    // name, and an item with no object there is skipped.
                                    final JSONObject value =  root.buildRequestJson().optJSONObject(item.shortName);

                                    if(value != null) {
                                        o.put(item.name, value);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A JSONException ends the loop, so later lookup items are left out.
                            // The form is still loaded from whatever o already holds.
                            e.printStackTrace();
                        }

                        // Unlike the first callback, this path does not call markCreated.
                        RemoteStep.this.getFormData().loadForm(o, new TaskScheduler() {
                            @Override
                            public void onTick() {
                                RemoteStep.this.view.onItemDeleted(View.GONE);

                                attachForm(RemoteStep.this.getFormData());

                                if (onLoaded != null) {
                                    onLoaded.onTick();
                                }
                            }
                        });
                    }
                });
            } else {
                showNextError();
            }
        } else {
            view.onItemDeleted(View.GONE);

            // A chained step shows the previous step's form data instead of loading its own.
            super.attachForm(previous.getFormData());

            if (onLoaded != null) {
                onLoaded.onTick();
            }

        }
    }
}
