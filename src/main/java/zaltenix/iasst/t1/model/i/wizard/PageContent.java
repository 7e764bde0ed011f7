/*
 * One content section of a wizard page, built on FormSection, that turns its optional "items"
 * array into typed parts. The "partType" of each item picks the class: Field, Label, Whether,
 * Radio, Check or Table.
 */
package zaltenix.iasst.t1.model.i.wizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.FormSection;

public class PageContent extends FormSection{

    public List<Part> parts = new ArrayList<>();

    public PageContent(JSONObject obj) throws JSONException {
        super(obj);

        // Without an "items" key the part list stays empty; with one, every item must carry
        // "partType" or the constructor throws.
        if(obj.has("items")){
            JSONArray arr = obj.getJSONArray("items");
            for(int i = 0;i<arr.length();i++)
            {
                Part p = null;
                String type = arr.getJSONObject(i).getString("partType");
                if(type.equals("Field"))
                    p = new FieldPart(arr.getJSONObject(i));
                if(type.equals("Label"))
                    p = new Part(arr.getJSONObject(i));
                if(type.equals("Whether"))
                    p = new YesNoPart(arr.getJSONObject(i));
                if(type.equals("Radio"))
                    p = new RadioPart(arr.getJSONObject(i));
                if(type.equals("Check"))
                    p = new CheckPart(arr.getJSONObject(i));
                if(type.equals("Table"))
                    p = new TablePart(arr.getJSONObject(i));
                // Any other type leaves p null, so that item is dropped instead of failing the
                // whole section.
                if(p!=null)
                    parts.add(p);
            }
        }
    }
}
