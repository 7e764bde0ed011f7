/*
 * Parses one tab page's title and its groups array, wrapping each group in a ValueHolder.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabPage {
    public JSONObject json;
    public String title;
    public List<ValueHolder> itemGroups = new ArrayList<>();

    public TabPage() {
    }

    public TabPage(JSONObject json) {
        this.json = json;
        // A JSONException is only printed. Parsing stops there, keeping the groups already added
        // and leaving title null if title was the missing key.
        try {
            this.title = json.getString("title");
            JSONArray array = json.getJSONArray("groups");
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.getJSONObject(i);
                ValueHolder itemGroup = new ValueHolder(group);
                itemGroups.add(itemGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
