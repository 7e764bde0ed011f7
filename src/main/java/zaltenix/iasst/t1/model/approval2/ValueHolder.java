/*
 * Keeps a JSON object together with its required "value" string, throwing JSONException when that
 * key is missing.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueHolder {
        public String value;
    JSONObject source;

        public ValueHolder(JSONObject jo) throws JSONException {
            source = jo;
            value = jo.getString("value");
        }


}
