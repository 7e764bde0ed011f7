/*
 * Wraps form data and, when the JSON holds an object under the config's template name with a form
 * key, builds an EntryForm from that nested form object; otherwise form stays null.
 */
package zaltenix.iasst.t1.model.form;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.FormData;

public class FormHolder extends FormData {
    public EntryForm form;

    public FormHolder(JSONObject json, FormModel config, RequestListener requestListener) throws JSONException {
        super(json, config, requestListener);
        if(json.has(config.templateName) && json.getJSONObject(config.templateName).has("form")){
            form = new EntryForm(json.getJSONObject(config.templateName).getJSONObject("form"), config, requestListener);
        }
    }

}
