/*
 * Parses a server reply into typed fields on top of ResponseData, reading each key only when it is
 * present so absent keys keep their defaults or earlier values.
 */
package zaltenix.iasst.t1.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.ResponseData;

public class T1Response extends ResponseData {
    public boolean success;
    public String timestamp;
    public String flag;
    public boolean hasMore;
    public String errorCode = "";

    @Override
    public void setJson(JSONObject json) throws JSONException {
        super.setJson(json);
        // An "error" string is stored in the inherited tag field.
        if (json.has("error"))
            tag = json.getString("error");

        if (json.has("success"))
            success = json.getBoolean("success");
        if (json.has("hasMore"))
            hasMore = json.getBoolean("hasMore");
        if (json.has("timestamp"))
            timestamp = json.getString("timestamp");
        if (json.has("flag"))
            flag = json.getString("flag");
        if (json.has("data")) {
            // A "data" object goes into rawJson and a "data" array into jsonArray; any other type
            // sets neither.
            Object d = json.get("data");
            if (d instanceof JSONObject)
                rawJson = json.getJSONObject("data");
            if (d instanceof JSONArray)
                jsonArray = json.getJSONArray("data");
        }

        if (json.has("errcode")) {
            Object errcode = json.get("errcode");
            // errcode may arrive as text or as an integer; both become a string, so 40001 becomes
            // "40001", and any other type leaves errorCode unchanged.
            if (errcode instanceof String) {
                errorCode = json.getString("errcode");
            }
            if (errcode instanceof Integer) {
                errorCode = "" + json.getInt("errcode");
            }
        }
    }
}
