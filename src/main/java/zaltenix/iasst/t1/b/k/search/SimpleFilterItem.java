/*
 * One choice field for the simple search: the list shows an all entry followed by each option
 * text, and toJson turns the selection into one doubleEqual condition or null.
 */
package zaltenix.iasst.t1.b.k.search;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FieldGroup;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.view.T1Module.Search.SearchSimpleFilter;

public class SimpleFilterItem {

    FieldGroup field;
    SearchSimpleFilter choicesView;

    public SimpleFilterItem(FieldGroup field){
        this.field = field;
        choicesView = new SearchSimpleFilter();
        populateChoices();
    }

    private void populateChoices(){
        choicesView.setTitle(field.fieldTitle);
        // Position 0 is the all entry and position k is field.items[k-1], which toJson relies on.
        List<String> textChoices = new ArrayList<String>();
        textChoices.add(StringResources.getString(R.string.listview_search_all));
        for (OptionItem option: field.items) {
            textChoices.add(option.text);
        }
        choicesView.setOptions(textChoices);
    }

    public View getView() {
        return choicesView.rootView;
    }

    public JSONObject toJson(){
        JSONObject json;

        int selectedIndex = choicesView.getSelectedIndex();
        // With options [A,B], index 0 gives null and index 2 gives B; any index outside 1..2 also
        // gives null.
        if(selectedIndex > 0 && selectedIndex <= field.items.size()){
            OptionItem option = field.items.get(selectedIndex - 1);
            try {
                json = new JSONObject();
                JSONObject valueJson = new JSONObject();
                valueJson.put("text", option.text);
                valueJson.put("value", option.value);

                json.put("name", field.fieldName);
                json.put("title", field.fieldTitle);
                // Same shape as FilterItem.toJson, with a fixed operator and both marks true so
                // the condition stands alone; the type comes from field.extra.
                json.put("operator", "doubleEqual");
                json.put("value", valueJson);
                json.put("type", field.extra);
                json.put("showLeft", true);
                json.put("showRight", true);
                return json;
            } catch (JSONException e) {
                // On failure it logs and falls through to return null.
                e.printStackTrace();
                Log.i("Error", "T1ListSimpleFilterItemController GetJson error: " + e.getMessage());
            }

        }

        return null;
    }
}
