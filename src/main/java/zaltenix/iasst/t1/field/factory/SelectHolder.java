/*
 * Holder for YunItemsValue models shown in an ImageListCell built with the presenter. toSubmitJson
 * records the current model in submittedModel and toSaveJson sets it back to null, so only a
 * submit, not a save, carries values into later bindings.
 */
package zaltenix.iasst.t1.field.factory;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.value.YunItemsValue;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.ImageListCell;

public class SelectHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public SelectHolder(BaseFormPresenter controller) {
        super(controller);
    }

    public ImageListCell newView() {
        return new ImageListCell(controller);
    }


    /**
     * Passing any other TextValue type throws ClassCastException.
     */
    @Override
    public void setModel(TextValue b) {
        bindModel((YunItemsValue) b);
    }


    // Value kept from the last submit; merged into the next bound model
    YunItemsValue submittedModel;

    public void bindModel(YunItemsValue model) {
        // Example: submit, then bind new value X, and X.copyFrom(submitted) runs before the view
        // receives X.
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
        submittedModel=(YunItemsValue)model;
        return super.toSubmitJson();
    }
}
