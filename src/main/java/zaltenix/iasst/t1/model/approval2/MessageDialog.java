/*
 * Reads a message dialog's id, title, text, close flag and buttons from JSON; every key is
 * optional, and absent ones leave null or false.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDialog {

    public String id;
    public String title;
    public String message;
    public List<DialogAction> buttons;
    public boolean showClose;

    public MessageDialog(JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("id"))
            this.id = jsonObject.getString("id");
        if (jsonObject.has("title"))
            this.title = jsonObject.getString("title");
        if (jsonObject.has("message"))
            this.message = jsonObject.getString("message");
        if (jsonObject.has("showClose"))
            this.showClose = jsonObject.getBoolean("showClose");

        // buttons stays null both when the key is missing and when the array is empty, so callers
        // must null-check it. Each entry becomes a DialogAction, and one without Title or ActName
        // makes the whole constructor throw.
        if (jsonObject.has("buttons")) {
            JSONArray _buttons = jsonObject.getJSONArray("buttons");
            if(_buttons != null && _buttons.length() > 0) {
                this.buttons = new ArrayList<>();
                int len = _buttons.length();
                for (int i = 0; i < len; i++) {
                    DialogAction button = new DialogAction(_buttons.getJSONObject(i));
                    this.buttons.add(button);
                }
            }
        }
    }
}
