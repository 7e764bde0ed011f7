/*
 * Wraps a field's value JSON: it reads the dynamic-assignment flag and the source field, and
 * writes new values back into that JSON.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldValue  {

    // 是否动态赋值
    public boolean dynamic = false;
    // 来源字段
    public String srcField = "";

    public JSONObject source;

    public FieldValue(JSONObject source) {
        this.source = source;

        try {
            // optBoolean and optString fall back to the given defaults on missing keys instead of
            // throwing.
            this.dynamic = source.optBoolean("dyn", false);
            this.srcField = source.optString("srcField", "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes into the nested "value" object of source in place, so anything holding that JSON sees
     * the change. Throws JSONException when source has no "value" object.
     */
    public void setValue(String value, String text) throws JSONException {
        JSONObject value2 = source.getJSONObject("value");
        value2.put("value", value);
        value2.put("text", text);

    }
}
