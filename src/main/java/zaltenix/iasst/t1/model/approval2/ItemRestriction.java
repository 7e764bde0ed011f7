/*
 * Holds the add, delete and change restrictions for one named item, read from JSON.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemRestriction {

    public String  title;
    public String  name;

    public boolean forbidAdd=false;
    public boolean forbidDelete = false;
    public boolean forbidChange = false;

    public JSONObject source;

    /**
     * title and name are read first inside the try. If either is missing, the exception is
     * printed, and the three flags keep false without being read.
     */
    public ItemRestriction(JSONObject source) {
        this.source = source;
        try {
            this.title     = source.getString("title");
            this.name      = source.getString("name");

            this.forbidAdd = source.optBoolean("forbidAdd",false);
            this.forbidDelete = source.optBoolean("forbidDelete",false);
            this.forbidChange = source.optBoolean("forbidChange",false);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
