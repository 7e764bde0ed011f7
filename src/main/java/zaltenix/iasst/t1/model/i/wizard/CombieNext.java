/*
 * Holds the trigger condition of a combined wizard page, read from four required string keys; a
 * missing key makes the constructor throw JSONException.
 */
package zaltenix.iasst.t1.model.i.wizard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合向导中的触发条件
 */

public class CombieNext {
    public CombieNext(JSONObject obj) throws JSONException {
        name = obj.getString("name");
        title = obj.getString("title");
        thisField = obj.getString("thisField");
        otherField = obj.getString("otherField");
    }
    public String name;
    public String title;
    public String thisField;
    public String otherField;
}
