/*
 * A wizard part bound to an entity field. Besides the common part keys it requires a "banding"
 * object with "id" and "name", or the constructor throws.
 */
package zaltenix.iasst.t1.model.i.wizard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定字段
 */

public class FieldPart extends Part{
    public String bandingId;
    public String bandingName;
    public FieldPart(JSONObject obj) throws JSONException {
        super(obj);
        bandingId = obj.getJSONObject("banding").getString("id");
        bandingName = obj.getJSONObject("banding").getString("name");
    }
}
