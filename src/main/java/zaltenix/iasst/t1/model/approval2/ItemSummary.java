/*
 * Reads a list entry's name, ItemType, Status and BillId from JSON. Each key is optional, and an
 * absent key leaves its field null. Only name uses a lowercase key.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSummary {
    public String name;
    public String itemType;
    public String status;
    public String billId;

    public ItemSummary(JSONObject obj) throws JSONException {
        if (obj.has("name"))
            this.name = obj.getString("name");
        if (obj.has("ItemType")) {
            this.itemType = obj.getString("ItemType");
        }
        if (obj.has("Status")) {
            this.status = obj.getString("Status");
        }
        if (obj.has("BillId")) {
            this.billId = obj.getString("BillId");
        }
    }
}
