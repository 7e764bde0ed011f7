package zaltenix.iasst.t1.edit;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.i.wizard.CombieNext;

/**
 * Replaces the owner's form model with one loaded by name; on failure the owner's error view
 * offers a refresh.
 */
public class LoadAction {

    CombieNext item;
    WizardStep step;
    WizardStep owner;


    public LoadAction(WizardStep owner, WizardStep step, CombieNext item){
        this.step = step;
        this.item = item;
        this.owner = owner;
    }

    /**
     * onLoaded is passed to the model load; the second callback offers the refresh again.
     */
    public void load(TaskScheduler onLoaded) {
        owner.info = new FormModel(item.name);

        owner.info.load(onLoaded, new TaskScheduler(){
            @Override
            public void onTick() {
                owner.view.showError(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        owner.refresh();
                    }
                });
            }
        });
    }
}
