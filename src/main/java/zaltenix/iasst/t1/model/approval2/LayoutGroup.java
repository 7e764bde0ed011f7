/*
 * Parses one layout row from its fields array and keeps the raw JSON. Dimensional and
 * DynamicDimensional fields are dropped. Relation fields contribute only their name to relations.
 * All other fields go into fields unless hidden.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutGroup {
    //单行字段
    public List<FormField> fields;
    //这个行数据有可能是关联项
    public List<String> relations;
    public JSONObject json;

    public LayoutGroup(JSONObject obj) throws JSONException {
        this.json = obj;
        fields = new ArrayList<>();
        relations = new ArrayList<>();

        // The fields key is required; if it is absent, JSONException is thrown.
        JSONArray array = obj.getJSONArray("fields");
        for (int index = 0; index < array.length(); index++) {
            FormField f = new FormField(array.getJSONObject(index));
            if (f.type.equals("DynamicDimensional") || f.type.equals("Dimensional")) {
            } else if (f.type.equals("Relation")) {
                relations.add(f.name);
            } else {
                if (!f.hidden) {
                    fields.add(f);
                }
            }
        }
    }
}
