package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field's filter scheme: json is sent as the lookup's innerCondition after the dynamic values
 * in fields (its "flds" entries, changed in place) are filled.
 */
public class FormData {
    public JSONObject json;
    public List<FieldValue> fields = new ArrayList<>();

    public FormData(JSONObject json) throws JSONException {
        this.json = json;
        JSONArray flds = json.optJSONArray("flds");
        // A missing "flds" leaves fields empty; getJSONObject throws JSONException when an entry
        // is not an object.
        for (int i = 0; flds != null && i < flds.length(); i++) {
            fields.add(new FieldValue(flds.getJSONObject(i)));
        }
    }
}
