/*
 * Form model whose setForm parses the form and also picks up an optional message dialog and
 * optional bill actions from the same JSON object.
 */
package zaltenix.iasst.t1.model.dialog;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.t1.model.approval2.BillActions;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.MessageDialog;

public class FormData extends BaseFormModel {
	public MessageDialog dialog;
	public BillActions action;
	
	public FormData(JSONObject template, FormModel parent, RequestListener listener) throws JSONException {
		super(template, parent, listener);
	}
	
	@Override
	public void setForm(JSONObject form) throws JSONException{
		parseForm(form);
		// Each optional key is skipped when it is absent or JSON null, and the field is not
		// cleared then, so a value from an earlier setForm stays in place.
		if(form.has("dialogData") && !form.isNull("dialogData")){
			dialog = new MessageDialog(form.getJSONObject("dialogData"));
		}
		if(form.has("actionData") && !form.isNull("actionData")){
			action = new BillActions(form.getJSONObject("actionData"));
		}
	}

}
