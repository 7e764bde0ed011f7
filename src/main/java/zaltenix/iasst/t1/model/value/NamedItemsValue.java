/*
 * A text value with a name and an items array. addItem appends option entries, and buildJson
 * writes the name and items back into the held JSON before the base text and value.
 */
package zaltenix.iasst.t1.model.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.OptionItem;

public class NamedItemsValue extends TextValue {
    public JSONArray items;
    public String name;

    public NamedItemsValue() {

    }

    public NamedItemsValue(String referItemId, JSONObject json) throws JSONException {
        super(referItemId, json);
        if(json.has("items")){
            items = json.getJSONArray("items");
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
        return super.buildJson();
    }

    /**
     * Appends an object holding the option's value and text, with internal set to false. items
     * must already be non-null, as when it was read from JSON, because it is used directly.
     */
    public void addItem(OptionItem optionItem) throws JSONException {
        JSONObject item = new JSONObject();

        item.put("value",optionItem.value);
        item.put("text",optionItem.text);
        item.put("internal", false);

        items.put(item);
    }
}
