/*
 * A text value carrying an items array read from JSON, plus a removeIds array set by callers.
 */
package zaltenix.iasst.t1.model.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListValue extends TextValue {
    public JSONArray items;
    public JSONArray removeIds;

    public ItemListValue() {

    }

    public ItemListValue(String referItemId, JSONObject json) throws JSONException {
        super(referItemId, json);
        if(json.has("items")){
            items = json.getJSONArray("items");
        }

    }

    @Override
    public JSONObject buildJson() throws JSONException {
        // Null arrays are skipped so their existing keys stay as they were; removeIds is written
        // under the key removeIdSet.
        if(items != null){
            json.put("items",items);
        }
        if(removeIds != null){
            json.put("removeIdSet",removeIds);
        }
        return super.buildJson();
    }

}
