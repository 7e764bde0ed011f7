/*
 * Pairs a field's value model with the cell that displays it, as the base class for field holders.
 * The constructor assigns controller before calling createView, so subclasses may use it while
 * building their cell. bindView must run first, because getValue, getState and the registry's
 * keying all read the field it stores.
 */
package zaltenix.iasst.t1.field.factory;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.view.T1Module.create.CellView;

public class ComponentHolder<M extends TextValue,V extends CellView<M>> {
	FormField state;
	public M model;
	public V view;
	public BaseFormPresenter controller;
	public ComponentHolder(BaseFormPresenter controller){
		this.controller=controller;
		view=createView();
	}
	public V createView(){
		return null;
	}
	public View bindView(final FormField f){
		this.state=f;
		// Only changeEvent fields get a listener; each tick posts a bill for this field's id.
		if(f.changeEvent){
			view.setListener(new TaskScheduler() {
				@Override
				public void onTick() {
					controller.postBill(f.id);
				}
			});
		}
		View v=view.createView(f);
		view.SetView(v);
		return v;
	};

	public void setModel(M model) {
		this.model = model;
		view.setModel(model);
	}

	public JSONObject toSaveJson() throws JSONException {
		return model.buildJson();
	}
	public JSONObject toSubmitJson() throws JSONException {
		return model.buildJson();
	}

	public String getValue(){
        // Optional fields always yield null, so only required ones can report validation text.
        if(state.required){
            return view.validate();
        }
        return null;
	}

    public FormField getState() {
        return state;
    }
}
