/*
 * Value and text pair for one choice, built directly or from a JSON object; a missing "value" or
 * "text" becomes "", and the JSON object is kept in source.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONObject;

public class OptionItem {
    public String value = "";
    public String text = "";

    private JSONObject source;

    public OptionItem(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public OptionItem(JSONObject jsonObject) {
        source = jsonObject;
        value = jsonObject.optString("value", "");
        text = jsonObject.optString("text", "");
    }
}
