/*
 * Turns a message button's JSON into a title and a request URL, and sends that URL when the button
 * is executed.
 */
package zaltenix.iasst.t1.model.message;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.HttpRequests;
import zaltenix.iasst.t1.net.T1Response;

/**
 * Responsible for send http request to execute custom url action.
 * 消息按钮的动作，需要请求链接。
 */
public class MessageAction {
    public String title;
    public String url;
    public MessageAction(JSONObject data) throws JSONException {
        if (data.has("actionUrl")) {
            title = data.getString("title");
            // The server path is rewritten from /apiMsg/action to /apiAsst/messageAction, prefixed
            // with ApiClient.baseUrl and suffixed with the current token. Without actionUrl, title
            // and url both stay null.
            url = ApiClient.baseUrl + data.getString("actionUrl").replace("/apiMsg/action", "/apiAsst/messageAction")
                    + "&token=" + ApiClient.token;
        }
    }

    public void execute(Callback2<T1Response> callback, Callback2<T1Response> errorCallback, TaskScheduler retryTask) {
        // The callbacks and retry task are handed on unchanged.
        HttpRequests.sendWithSuccessFilter(url, callback, errorCallback, retryTask);
    }
}
