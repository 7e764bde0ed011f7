/*
 * Maps an id to the list of StyleItems parsed for it. The input JSON uses ids as keys, and each
 * value holds style entries separated by semicolons.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleSheet {
    HashMap<String, List<StyleItem>> styles;

    public StyleSheet() {
        styles = new HashMap();
    }

    /**
     * The key name is skipped. parse does not clear the map first: ids from an earlier parse stay,
     * and a repeated id is replaced.
     */
    public void parse(JSONObject obj) throws JSONException {
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals("name")) {
            } else {
                //id = index1;index2;index3
                String styleTxt = obj.getString(key);
                String[] arrays = styleTxt.split(";");
                List<StyleItem> items = new ArrayList<>();
                for (int index = 0; index < arrays.length; index++) {
                    StyleItem item = new StyleItem(arrays[index]);
                    items.add(item);
                }
                styles.put(key, items);
            }

        }
    }

    public void clear() {
        styles.clear();
    }

    /**
     * Both lookups give false or null for a null id instead of querying the map.
     */
    public Boolean contains(String id) {
        return id != null && styles.containsKey(id);
    }

    public List<StyleItem> getStyles(String id) {
        return id == null ? null : styles.get(id);
    }
}
