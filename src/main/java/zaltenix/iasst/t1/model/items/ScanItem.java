/*
 * Scan result entry that adds a required name to LinkItem's fields; code is not read from the JSON
 * and is set by ScanModel.
 */
package zaltenix.iasst.t1.model.items;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanItem extends LinkItem {
    public String code;
    public String name;

    public ScanItem(JSONObject json) throws JSONException {
        super(json);

        name = json.getString("name");
    }
}
