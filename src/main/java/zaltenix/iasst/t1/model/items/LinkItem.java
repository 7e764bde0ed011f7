/*
 * Base list entry parsed from JSON; title and url are both required, and the constructor throws
 * JSONException if either key is missing.
 */
package zaltenix.iasst.t1.model.items;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;

public class LinkItem extends BaseModel {
    public String title;
    public String url;

    public LinkItem(JSONObject json) throws JSONException {
        title = json.getString("title");
        url = json.getString("url");
    }
}
