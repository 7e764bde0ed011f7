/*
 * One choice of a radio part, read from "id" and "title" plus a required "nav" object holding the
 * navigation target attached to the choice.
 */
package zaltenix.iasst.t1.model.i.wizard;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioOption {
    public RadioOption(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        title = obj.getString("title");
        nav = new NavTarget(obj.getJSONObject("nav"));
    }
    public String id;
    public String title;
    public NavTarget nav;
}
