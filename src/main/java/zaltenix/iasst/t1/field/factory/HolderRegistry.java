/*
 * Keeps a section's field holders keyed by field name, renders their rows into a layout, routes
 * incoming values to them and gathers their JSON and validation text. Subclasses pick the holder
 * per field by overriding createHolder; null skips the field. Iteration follows HashMap order, not
 * field order.
 */
package zaltenix.iasst.t1.field.factory;

import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.FormSection;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.value.TextValue;

public abstract class HolderRegistry {
    HashMap<String,ComponentHolder> holders=new HashMap<>();
    protected BaseFormPresenter controller;
    public HolderRegistry(BaseFormPresenter controller) {
        this.controller=controller;
    }

    public List<FormField> getModels(FormSection form){
        return form.getFields();
    }

    public void addHolder(ComponentHolder h){
        // Keyed by state.name, so the holder must already be bound; a second holder with the same
        // name replaces the first.
        holders.put(h.state.name,h);
    }

    public void dispatchModel(TextValue b){
        // Values are matched by label to a holder's field name; unmatched values are dropped.
        ComponentHolder h=holders.get(b.label);
        if(h!=null){
            h.setModel(b);
        }
    }
    public JSONObject toSaveJson(BaseFormModel myform) throws JSONException {
        JSONObject json=myform.getFormData();
        // Each holder's JSON goes into the form's own data object under its field name, replacing
        // any existing key.
        for (Map.Entry<String, ComponentHolder> p : holders.entrySet()) {
            ComponentHolder holder = p.getValue();
            holder.view.getModel();
            json.put(p.getKey(), holder.toSaveJson());
        }
        return json;
    }
    public JSONObject toSubmitJson(BaseFormModel myform) throws JSONException {
        JSONObject json=myform.getFormData();
        for (Map.Entry<String, ComponentHolder> p : holders.entrySet()) {
            ComponentHolder holder = p.getValue();
            holder.view.getModel();
            json.put(p.getKey(), holder.toSubmitJson());
        }
        return json;
    }

    public void refreshViews(){
        for (Map.Entry<String, ComponentHolder> p : holders.entrySet()) {
            ComponentHolder holder = p.getValue();
            holder.view.getModel();
        }
    }
    public String getValues() {
        // Non-null validation texts each get a trailing comma, e.g. "a" and "b" give "a,b,"; if
        // none, null is returned.
        String result="";
        for (Map.Entry<String, ComponentHolder> p : holders.entrySet()) {
            ComponentHolder holder = p.getValue();
            String s=holder.getValue();
            if(s!=null) {
                result=result+s+",";
            }
        }
        if(result.length()==0){
            result=null;
        }
        return result;
    }
	protected ComponentHolder createHolder(FormField f){
		return null;
	}
    public void renderInto(final FormSection section,LinearLayout root) {
        int position=0;
        for (final FormField f : getModels(section)) {
            ComponentHolder holder=createHolder(f);
			if(holder!=null) {
				View myView = holder.bindView(f);
				root.addView(myView);
				// the first row has no separator above it
				if (position == 0) {
					holder.view.hideTopSeparator();
				}
				// position counts only rows actually added, so a skipped first field leaves the
				// separator hidden on the next one.
				position++;
				addHolder(holder);
			}
        }
    }

    public ComponentHolder getHolder(String name) {
        return holders.get(name);
    }

    public void copyFrom(HolderRegistry holderRegistry) {
        // Holders are shared with the other registry, not copied.
        holders.clear();
        for (Map.Entry<String, ComponentHolder> p : holderRegistry.holders.entrySet()) {
            ComponentHolder p1 = p.getValue();
            addHolder(p1);
        }
    }

    public void refreshHolders(List<String> hiddenColumns) {
        if(hiddenColumns!=null) {
            for (String h : hiddenColumns) {
                ComponentHolder holder = holders.get(h);
                if (holder != null) {
                    // Only the view is detached; the holder stays in the map, so it is still
                    // serialised and validated.
                    holder.view.removeFromParent();
                }
            }
        }
    }
}
