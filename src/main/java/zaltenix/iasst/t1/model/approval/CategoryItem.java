/*
 * Holds one approval category row parsed from JSON; count stays a string, which CategoryListModel
 * adds up into a total.
 */
package zaltenix.iasst.t1.model.approval;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem {
    public String name;
    public String title;
    public String count;
    public Boolean hasMsg;

    public CategoryItem(JSONObject json) throws JSONException {
        name = json.getString("name");
        title = json.getString("title");
        count = json.getString("count");
        hasMsg = json.getBoolean("hasMsg");
    }
}
