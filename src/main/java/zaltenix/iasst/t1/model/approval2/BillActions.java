/*
 * Reads the actions a bill offers from a JSON object keyed by action, making one ItemSummary per
 * value, plus an optional cache id. hasClose and hasUpdate scan that list by action name.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillActions {

    public List<ItemSummary> actions;

    public String userDataCacheId;

    /**
     * Both keys are optional. Without "actions" the list stays null rather than empty, and every
     * value under "actions" must itself be a JSON object or construction throws.
     */
    public BillActions(JSONObject data) throws JSONException {

        if (data.has("userDataCacheId"))
            this.userDataCacheId = data.getString("userDataCacheId");

        if (data.has("actions")) {

            JSONObject jsonActions = data.getJSONObject("actions");
            this.actions = new ArrayList<>();
            Iterator<String> iterator = jsonActions.keys();
            while (iterator.hasNext()) {
                JSONObject jsonObject = jsonActions.getJSONObject(iterator.next());
                ItemSummary itemSummary = new ItemSummary(jsonObject);
                this.actions.add(itemSummary);
            }
        }
    }

    /**
     * Returns false when actions is null and stops at the first entry named "close"; entries with
     * a null name are skipped.
     */
    public Boolean hasClose() {
        Boolean hasClose = false;
        if (actions != null) {
            for (ItemSummary action : this.actions) {
                if (action.name != null && action.name.equals("close")) {
                    hasClose = true;
                    break;
                }
            }
        }
        return hasClose;
    }

    /**
     * The same scan as hasClose, for the name "update".
     */
    public Boolean hasUpdate() {
        Boolean hasUpdate = false;
        if (actions != null) {
            for (ItemSummary action : this.actions) {
                if (action.name != null && action.name.equals("update")) {
                    hasUpdate = true;
                    break;
                }
            }
        }
        return hasUpdate;
    }
}
