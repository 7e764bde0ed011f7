/*
 * Builds a filter tree from JSON, one node per object, recursing into the items array to create
 * child nodes.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//it is a tree
public class FilterNode {
    public String title = "";
    public String itemType = "";
    public int level = 0;
    public String nextField = "";
    public Boolean oneToMany = false;
    //sub level filter
    public List<FilterNode> children;

    public FilterNode(JSONObject obj) throws JSONException {
        parse(obj);
    }

    /**
     * Every key is optional, and an absent key keeps the field default (empty string, level 0,
     * oneToMany false). The JSON key for nextField is the lowercase nextfield. children stays null
     * unless items is a non-empty array. getJSONArray throws if items holds something that is not
     * an array, and a child's JSONException propagates out through its parent.
     */
    private void parse(JSONObject obj) throws JSONException {
        if (obj.has("title"))
            this.title = obj.optString("title", "");
        if (obj.has("itemType"))
            this.itemType = obj.optString("itemType", "");
        if (obj.has("level"))
            this.level = obj.optInt("level", 0);
        if (obj.has("nextfield"))
            this.nextField = obj.optString("nextfield","");
        if (obj.has("oneToMany"))
            this.oneToMany = obj.optBoolean("oneToMany",false);
        if (obj.has("items")) {
            JSONArray array = obj.getJSONArray("items");
            if (array != null && array.length() > 0) {
                //有子Filter
                children = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    FilterNode node = new FilterNode(array.getJSONObject(index));
                    children.add(node);
                }
            }
        }
    }

    /**
     * Needs the null check because leaf nodes have a null children list rather than an empty one.
     */
    public Boolean hasChildren() {
        return children != null && children.size() > 0;
    }
}
