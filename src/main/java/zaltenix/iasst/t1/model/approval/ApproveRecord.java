/*
 * Holds one entry of a message's approval history, parsed from JSON; the operator image URL joins
 * the API base URL, the path from the server and the current token.
 */
package zaltenix.iasst.t1.model.approval;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.net.ApiClient;

public class ApproveRecord {
    public String operator;
    public String sendDate;
    public String remark;
    public String imageUrl;
    public String operation;

    public ApproveRecord() {
    }

    public ApproveRecord(JSONObject json) throws JSONException {
        operator = json.getString("Operator");
        sendDate = json.getString("SendDate");
        remark = json.getString("Remark");
        imageUrl = ApiClient.baseUrl + json.getString("OperatorImageUrl") + "&token=" + ApiClient.token;
        operation = json.getString("Operation");
    }
}
