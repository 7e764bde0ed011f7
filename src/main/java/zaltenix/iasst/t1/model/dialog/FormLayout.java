/*
 * Reads a layout JSON object into a list of ActionItem buttons and a list of hidden field names.
 */
package zaltenix.iasst.t1.model.dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.ActionItem;

public class FormLayout {
    private JSONObject formJson;
    private List<ActionItem> buttons;
    private List<String> hideFields;

    public FormLayout(JSONObject json) throws JSONException {
        parseLayout(json);
    }

    private void parseLayout(JSONObject formJson) throws JSONException {
        this.formJson = formJson;
        // Each list is null when its key is absent but an empty list when the array is present and
        // empty.
        if (formJson.has("buttons")) {
            buttons = new ArrayList<>();
            JSONArray buttonArray = formJson.getJSONArray("buttons");
            for (int i = 0; i < buttonArray.length(); i++) {
                ActionItem button = new ActionItem(buttonArray.getJSONObject(i));
                buttons.add(button);
            }
        }
        if (formJson.has("hideFields")) {
            hideFields = new ArrayList<>();
            JSONArray fieldArray = formJson.getJSONArray("hideFields");
            for (int i = 0; i < fieldArray.length(); i++) {
                // Names keep array order, duplicates included.
                String field = fieldArray.getString(i);
                hideFields.add(field);
            }
        }
    }

    public List<ActionItem> getButtons() {
        return buttons;
    }

    public List<String> getHideFields() {
        return hideFields;
    }
}
