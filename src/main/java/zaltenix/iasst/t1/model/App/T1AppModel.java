/*
 * Builds an app entry, possibly a group of nested entries, from a JSON object, copying each known
 * key only when it is present so absent keys keep the field defaults. Child entries under "items"
 * are parsed recursively into the same type, and the raw JSON is kept in data.
 */
package zaltenix.iasst.t1.model.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.t1.net.ApiClient;

public class T1AppModel extends BaseModel {
    public String url;
    //name是模板名称
    public String name;
    public String title;
    public String imageUrl;
    public boolean visible = true;
    public List<T1AppModel> items = new ArrayList<T1AppModel>();
    public JSONObject data;
    public String timestamp = "";
    public boolean isReport = false;
    public String billType = "";

    public T1AppModel() {
    }

    public T1AppModel(String t) {
        title = t;
    }

    public T1AppModel(JSONObject json) throws JSONException {
        data = json;
        if (json.has("name"))
            name = json.getString("name");
        if (json.has("title"))
            title = json.getString("title");
        if (json.has("url"))
            url = json.getString("url");
        if (json.has("imageUrl"))
            imageUrl = ApiClient.baseUrl + json.getString("imageUrl") + "&token=" + ApiClient.token;
        if (json.has("visible"))
            visible = json.getBoolean("visible");
        if (json.has("items")) {
            JSONArray array = json.getJSONArray("items");
            int l = array.length();
            for (int i = 0; i < l; ++i) {
                JSONObject o = array.getJSONObject(i);
                items.add(new T1AppModel(o));
            }
        }
        if (json.has("timestamp"))
            timestamp = json.getString("timestamp");

        if (json.has("isReport"))
            isReport = json.getBoolean("isReport");

        if (json.has("billType"))
            billType = json.getString("billType");
    }
}
