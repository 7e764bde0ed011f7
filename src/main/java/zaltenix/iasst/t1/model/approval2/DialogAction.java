/*
 * One button of a message dialog, read from JSON with capitalised keys.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogAction {

    public String actName;
    public String title;
    public String itemType;
    public String billId;

    /**
     * Title and ActName are required and throw when absent; ItemType and BillId stay null unless
     * present.
     */
    public DialogAction(JSONObject jsonObject) throws JSONException {

        this.title = jsonObject.getString("Title");
        this.actName = jsonObject.getString("ActName");

        if (jsonObject.has("ItemType"))
            this.itemType = jsonObject.getString("ItemType");
        if (jsonObject.has("BillId"))
            this.billId = jsonObject.getString("BillId");
    }

}
