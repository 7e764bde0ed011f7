/*
 * A checkbox-group part of a wizard page that reads its "items" array as bound fields. It can turn
 * itself into an ItemGroup holding the matching entity fields of the wizard.
 */
package zaltenix.iasst.t1.model.i.wizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.ItemGroup;

public class CheckPart extends  Part{
    public List<FieldPart> fields = new ArrayList<>();


    public CheckPart(JSONObject obj) throws JSONException {
        super(obj);
        JSONArray arr = obj.getJSONArray("items");
        for(int i = 0;i<arr.length();i++)
        {
            fields.add(new FieldPart(arr.getJSONObject(i)));
        }
    }

    /**
     * Builds a group with this part's title whose children are the wizard fields bound by each
     * item, in item order. Items with no binding id, or whose id matches no field by id or name,
     * are dropped, so the group may be empty.
     */
    public ItemGroup toModel(Wizard wizard)
    {
        ItemGroup group = new ItemGroup();
        group.title = title;
        for(FieldPart part:fields)
        {
            if(part.bandingId!=null) {
                FormField field = wizard.findField(part.bandingId);
                if (field != null)
                    group.children.add(field);
            }
        }
        return group;
    }
}
