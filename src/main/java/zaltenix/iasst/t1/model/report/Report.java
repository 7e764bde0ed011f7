/*
 * Parses one report entry from JSON, turning its relative url and imageUrl into absolute addresses
 * that carry the current token.
 */
package zaltenix.iasst.t1.model.report;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.t1.net.ApiClient;

/**
 * 报表模型
 */
public class Report  extends BaseModel {
    public String title;
    public String name;
    public String id;
    public String url;
    public String imageUrl;

    public Report(JSONObject data) throws JSONException {
        title = data.getString("title");
        name = data.getString("name");
        id = data.getString("id");
        // Each path is joined to the token with '&', so it is expected to carry a query string
        // already. All five keys are required.
        url = ApiClient.baseUrl + data.getString("url") + "&token=" + ApiClient.token;
        imageUrl = ApiClient.baseUrl + data.getString("imageUrl") + "&token=" + ApiClient.token;
    }
}
