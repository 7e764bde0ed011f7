/*
 * A text value for a list of items kept in two parallel arrays, items and yunItems, plus addIdSet
 * and removeIdSet arrays, each read from JSON when present. buildJson always marks the JSON with
 * isYun true and writes each non-null array back. addYunItem appends one entry to both lists at
 * once. The three string maps can be shared between instances through copyFrom.
 */
package zaltenix.iasst.t1.model.value;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunItemsValue extends TextValue {
    public JSONArray items;
    public JSONArray yunItems;
    public JSONArray addIds;
    public JSONArray removeIds;
    public String name;
    public HashMap<String,String> itemIndex = new HashMap<>();
    public HashMap<String,String> itemText = new HashMap<>();
    public HashMap<String,String> itemFlag = new HashMap<>();


    public YunItemsValue() {

    }

    public YunItemsValue(String referItemId, JSONObject json) throws JSONException {
        super(referItemId, json);

        if (json.has("items")) {
            items = json.getJSONArray("items");
        }

        if (json.has("yunItems")) {
            yunItems = json.getJSONArray("yunItems");
        }

        if (json.has("addIdSet")) {
            addIds = json.getJSONArray("addIdSet");
        }

        if (json.has("removeIdSet")) {
            removeIds = json.getJSONArray("removeIdSet");
        }

    }

    @Override
    public JSONObject buildJson() throws JSONException {
        if(name != null){
            json.put("name", name);
        }
        if(items != null){
            json.put("items",items);
        }
        if(yunItems != null){
            json.put("yunItems", yunItems);
        }
        // isYun is set to true on every build, whatever the field values are.
        json.put("isYun", true);
        if(addIds != null){
            json.put("addIdSet",addIds);
        }
        if(removeIds != null){
            json.put("removeIdSet",removeIds);
        }
        return super.buildJson();
    }

    /**
     * Appends the id and name to yunItems and to items (with internal false), so the two arrays
     * grow together. Both arrays must already be non-null, as when read from JSON.
     */
    public void addYunItem(String id, String name,String imgUrl) throws JSONException{
        JSONObject yunItem = new JSONObject();
        JSONObject item = new JSONObject();
        yunItem.put("value",id);
        yunItem.put("text",name);
        yunItem.put("imageStr","");

        yunItems.put(yunItem);
        item.put("value",id);
        item.put("text",name);
        item.put("internal", false);
        items.put(item);
    }

    /**
     * Assigns the other instance's map references, so both objects then share the same three maps
     * and a later change through either shows in both. The arrays and text fields are not copied.
     */
    public void copyFrom(YunItemsValue another){
        this.itemIndex = another.itemIndex;
        this.itemText = another.itemText;
        this.itemFlag = another.itemFlag;
    }
}
