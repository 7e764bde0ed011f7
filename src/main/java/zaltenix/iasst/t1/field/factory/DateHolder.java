/*
 * Holder for StatusValue models shown in a CreateImageCell built with the presenter. toSubmitJson
 * records the current model in submittedModel and toSaveJson sets it back to null, so only a
 * submit, not a save, affects later bindings.
 */
package zaltenix.iasst.t1.field.factory;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.value.StatusValue;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CreateImageCell;

public class DateHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }


    public DateHolder(BaseFormPresenter controller) {
        super(controller);
    }

    public CreateImageCell newView() {
        return new CreateImageCell(controller);
    }



    /**
     * Any TextValue that is not a StatusValue throws ClassCastException here.
     */
    @Override
    public void setModel(TextValue b) {
        bindModel((StatusValue) b);
    }

    // Value kept from the last submit; merged into the next bound model
    StatusValue submittedModel;
    public void bindModel(StatusValue model){
        if(submittedModel!=null){
            model.copyFrom(submittedModel);
        }
        super.setModel(model);
    }

    @Override
    public JSONObject toSaveJson() throws JSONException {
        submittedModel=null;
        return super.toSaveJson();
    }
    @Override
    public JSONObject toSubmitJson() throws JSONException {
        // Example: submit, then bind a fresh value, and bindModel copies the submitted one into it
        // before the view sees it.
        submittedModel=(StatusValue)model;
        return super.toSubmitJson();
    }
}
