/*
 * Carries one push message from either push SDK's message type, or from the JSON text made by
 * toJson. The SDK constructors read the raw content as JSON and, if it parses, replace it with the
 * inner content field and fill msgId and msgType. Fields default to empty strings, so callers can
 * test them without null checks.
 */
package zaltenix.iasst.push;

import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    public String title = "";
    public String content = "";
    public String msgId = "";
    /**
     * The server response's type field can replace this value later in PushManager.
     */
    public String msgType = "";// 推送消息的类型 1、审批通知  2、公告
    public JSONObject extras;
    /**
     * Taken from the SDK message's hashCode. It stays 0 for the no-argument and String
     * constructors.
     */
    public int messageHash;

    public PushMessage() {
    }

    public PushMessage(CPushMessage pushMessage) {
        messageHash = pushMessage.hashCode();
        title = pushMessage.getTitle();
        if (title == null) {
            title = "";
        }

        content = pushMessage.getContent();
        if (content == null) {
            content = "";
            // With null content, parsing is skipped, so msgId stays empty and PushManager posts
            // the notification at once.
            return;
        }

        parseContentJson(content);
    }

    public PushMessage(XGPushTextMessage message) {// 信鸽
        messageHash = message.hashCode();
        this.title = message.getTitle();
        if (this.title == null) {
            this.title = "";
        }
        this.content = message.getContent();
        if (this.content == null) {
            this.content = "";
            return;
        }

        parseContentJson(this.content);
    }

    /**
     * Reads only title and content, the two fields toJson writes. Text that is not valid JSON
     * leaves both empty.
     */
    public PushMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            this.title = json.optString("title", "");
            this.content = json.optString("content", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * msgId, msgType, extras and messageHash are not included in the output.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * For example, the content {"content":"Hi","msgId":"9","msgType":"1"} gives content Hi,
     * msgType 1 and msgId 19. Content that is not JSON is left as the raw text, with msgId empty.
     */
    private void parseContentJson(String jsonStr) {
        Log.i("Push", "ParseContentJson jsonStr: " + jsonStr);

        try {
            JSONObject pushContentJson = new JSONObject(jsonStr);
            this.content = pushContentJson.optString("content", "");
            this.msgId = pushContentJson.optString("msgId", "");
            this.msgType = pushContentJson.optString("msgType", "");// 推送消息的类型 1、审批通知  2、公告
            this.msgId = this.msgType + this.msgId;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("Push", "ParseContentJson catch err: " + e.getMessage());
        }

    }
}
