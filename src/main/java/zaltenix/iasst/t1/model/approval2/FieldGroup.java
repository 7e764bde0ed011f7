/*
 * Groups a field's name and title with its list of options parsed from JSON.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldGroup {

    public JSONObject source;
    public String fieldTitle,fieldName;
    public List<OptionItem> items = new ArrayList<>();
    public String extra = "";

    /**
     * Errors are printed and swallowed, so a group can come back half built. If fieldName is
     * missing, nothing else is read; if one option fails, the options before it stay in items,
     * which starts empty rather than null.
     */
    public FieldGroup(JSONObject source) {
        this.source = source;
        try {
            this.fieldName = source.getString("fieldName");
            this.fieldTitle = source.getString("fieldTitle");

            JSONArray jsonArray = source.getJSONArray("items");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                OptionItem value = new OptionItem(item);
                items.add(value);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
