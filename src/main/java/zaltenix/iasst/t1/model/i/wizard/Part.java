/*
 * Base of every wizard page part, holding the required "id", "title" and "partType" keys; a Label
 * item uses this class directly.
 */
package zaltenix.iasst.t1.model.i.wizard;

import org.json.JSONException;
import org.json.JSONObject;

public class Part {
    public String id;
    public String title;
    public String partType;

    public Part(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        title = obj.getString("title");
        partType = obj.getString("partType");
    }
}
