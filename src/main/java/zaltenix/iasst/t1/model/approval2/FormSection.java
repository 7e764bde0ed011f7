/*
 * Reads a form section's id, title and rows, parsing each row into a LayoutGroup. getFields and
 * getNames flatten the rows into one list of fields or of relation names, in row order.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSection {

    public JSONObject source;

    public String id,title;

    public List<LayoutGroup> rows = new ArrayList<>();
    /**
     * id and title are required; rows is optional and leaves the list empty when absent.
     */
    public FormSection(JSONObject source) throws JSONException {
        this.source = source;
        this.id = source.getString("id");
        this.title = source.getString("title");
        if (source.has("rows")) {
            JSONArray rows = source.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {

                JSONObject row = rows.getJSONObject(i);
                LayoutGroup layoutGroup = new LayoutGroup(row);
                this.rows.add(layoutGroup);
            }
        }

    }

    /**
     * Builds a new list on each call, so adding to or removing from the result does not touch the
     * rows.
     */
    public List<FormField> getFields(){
        List<FormField> fields = new ArrayList<>();
        for (LayoutGroup rowGroup: rows
                ){
            for (FormField item: rowGroup.fields
                    ) {
                fields.add(item);
            }
        }
        return fields;
    }

    /**
     * The same flattening over each row's relations; duplicates across rows are kept.
     */
    public List<String> getNames(){
        List<String> names = new ArrayList<>();
        for (LayoutGroup rowGroup: rows
                ){
            for (String item: rowGroup.relations
                    ) {
                names.add(item);
            }
        }
        return names;
    }

}
