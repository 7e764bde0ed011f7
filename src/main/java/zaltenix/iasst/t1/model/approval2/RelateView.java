/*
 * Parses one related view from JSON: title, itemType, the thisField and otherField values, and
 * whether it shows in update mode. Every key is optional, with an empty-string or false default.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONObject;

public class RelateView {
    public String title = "";
    public String itemType = "";
    public String thisField = "";
    public String otherField = "";
    public boolean showInUpdate = false;

    public RelateView(JSONObject obj) {
        parse(obj);
    }

    private void parse(JSONObject obj) {
        if (obj.has("title"))
            this.title = obj.optString("title", "");
        if (obj.has("itemType"))
            this.itemType = obj.optString("itemType", "");
        if (obj.has("thisField"))
            this.thisField = obj.optString("thisField", "");
        if (obj.has("otherField"))
            this.otherField = obj.optString("otherField", "");
        if (obj.has("showInUpdate"))
            this.showInUpdate = obj.optBoolean("showInUpdate", false);
    }
}
