/*
 * Form data whose field definitions sit one level down, under a "form" key, with an optional
 * "dict" object beside it.
 */
package zaltenix.iasst.t1.model.dialog.request;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.FormData;

public class FormRequest extends FormData{
	public JSONObject dict;
	public FormRequest(JSONObject template, FormModel parent, RequestListener listener) throws JSONException {
		super(template, parent, listener);
	}
	
	@Override
	public void setForm(JSONObject form) throws JSONException{
		// super.setForm calls the overridden parseForm below, so the nested "form" object is
		// parsed first, while dialogData, actionData and dict are read from the top level.
		super.setForm(form);
		if(form.has("dict")){
			dict = form.getJSONObject("dict");
		}
	}
	
	@Override
	public void parseForm(JSONObject jsonForm){
		try {
			super.parseForm(jsonForm.getJSONObject("form"));
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	//不声明受检异常而将其原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original exception propagates unchanged and the
		// method never returns.
		throw (T) thrown;
	}

}
