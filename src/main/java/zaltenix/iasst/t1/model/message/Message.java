/*
 * Parses one message from a server JSON object into public fields. It also builds the optional
 * confirm button and a list of action buttons, each as a MessageAction.
 */
package zaltenix.iasst.t1.model.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.TaskScheduler;

/**
 * 消息信息
 */
public class Message extends BaseModel {

    public List<MessageAction> buttons = new ArrayList<>();
    public boolean selected = false;
    public String id = "";
    public String head = "";
    public String sendDate = "";
    public String content = "";
    public MessageAction confirmButton;

    public Message() {
    }

    /**
     * Throws JSONException if id, head, sendDate or content is absent. Without a buttons array,
     * buttons stays empty.
     */
    public Message(JSONObject json) throws JSONException {
        id = json.getString("id");
        head = json.getString("head");
        sendDate = json.getString("sendDate");
        content = json.getString("content");
        // A confirmBtn object without a title leaves confirmButton null.
        if(json.has("confirmBtn") && json.getJSONObject("confirmBtn").has("title")){
            confirmButton = new MessageAction(json.getJSONObject("confirmBtn"));
        }

        if(json.has("buttons")){
            JSONArray data = json.getJSONArray("buttons");
            for (int i = 0, length = data.length(); i < length; i++) {
                JSONObject buttonJson = data.getJSONObject(i);
                // Buttons keep the server's order.
                MessageAction m = new MessageAction(buttonJson);
                buttons.add(m);
            }
        }
    }

    public TaskScheduler callback;
}
