/*
 * Builds one SimpleFilterItem per filter group of the form header, stacks their views in a scroll
 * container and, in toJson, joins every selected condition into a single and-group.
 */
package zaltenix.iasst.t1.b.k.search;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.FieldGroup;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.view.T1Module.Search.ScrollContainer;

public class SimpleFilterList {
    List<SimpleFilterItem> items;
    /**
     * Created at field initialization, before the constructor body, so addItems can add views to
     * it.
     */
    ScrollContainer view = new ScrollContainer();

    public SimpleFilterList(FormModel model){
        // model.header and its filterGroups must be non-null; with no groups, toJson always
        // returns null.
        addItems(model.header.filterGroups);
    }

    private void addItems(List<FieldGroup> fields){
        items = new ArrayList<SimpleFilterItem>();
        for (FieldGroup field: fields) {
            SimpleFilterItem item = new SimpleFilterItem(field);
            items.add(item);
            view.addContent(item.getView());
        }
    }

    public View getView() {
        return view.view;
    }

    public JSONObject toJson(){

        JSONArray flds = new JSONArray();
        for (SimpleFilterItem item: items) {
            JSONObject itemJson = item.toJson();
            if (itemJson != null){
                flds.put(itemJson);
            }
        }

        // With nothing selected the result is null, which the dialog treats as no search.
        if (flds.length() > 0){
            try {

                JSONObject json = new JSONObject();
                json.put("id", "");
                json.put("title", "高级搜索");
                json.put("logic", "and");
                // Simple search always sends no sort items, ascending order and exactly one group.
                json.put("sortItems", new JSONArray());
                json.put("sortType", "asc");

                JSONObject itemParam = new JSONObject();
                itemParam.put("logic", "and");
                itemParam.put("flds", flds);
                JSONArray l = new JSONArray();
                l.put(itemParam);
                json.put("filterItems", l);

                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Error", "T1ListSimpleFilterItemController GetJson error: " + e.getMessage());
            }
        }

        return null;
    }
}
