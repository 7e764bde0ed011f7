/*
 * Names a navigation target read from the required "id", "title" and "openType" strings. The
 * empty-string defaults are always overwritten, or else the constructor throws.
 */
package zaltenix.iasst.t1.model.i.wizard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航目标
 */

public class NavTarget {
    public NavTarget(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        title = obj.getString("title");
        openType = obj.getString("openType");
    }

    public String id = "";
    String title = "";

    public String openType = "";
}
