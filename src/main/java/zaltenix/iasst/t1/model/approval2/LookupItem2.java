/*
 * Wraps one lookup row as raw JSON and hands out its nested objects by key, either wrapped in
 * OptionItem or as the bare JSONObject.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;

public class LookupItem2 extends BaseModel {
    public LookupItem2(JSONObject json) {
        data = json;
    }

    JSONObject data;
    public OptionItem getSubObject(String name){
        // Null comes back when the key is absent, or when its value is not a JSON object; in that
        // second case the stack trace is printed first.
        if(data.has(name))
        {
            try {
                JSONObject json = data.getJSONObject(name);
                return new OptionItem(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public JSONObject getJsonObject(String name){
        if(data.has(name))
        {
            try {
                return data.getJSONObject(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
