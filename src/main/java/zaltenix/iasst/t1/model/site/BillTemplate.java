/*
 * Holds one bill template read from JSON and keeps the source object in json. Every string field
 * defaults to "", so callers never see null for a missing key.
 */
package zaltenix.iasst.t1.model.site;

import org.json.JSONObject;

public class BillTemplate {
    public String id = "";
    public String name = "";
    public String type = "";
    public String billType = "";
    public String billAction = "";
    public JSONObject json;

    public BillTemplate(JSONObject json) {
        this.json = json;

        id = json.optString("id", "");
        name = json.optString("name", "");
        if (json.has("type")) {
            type = json.optString("type", "");
        }
        if (json.has("billType")) {
            billType = json.optString("billType", "");
        }
        if (json.has("billAction")) {
            billAction = json.optString("billAction", "");
        }
    }
}
