/*
 * A field-bound radio part whose "items" array becomes its list of options, each with its own
 * navigation target.
 */
package zaltenix.iasst.t1.model.i.wizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPart extends FieldPart{
    public List<RadioOption> options = new ArrayList<>();
    public RadioPart(JSONObject obj) throws JSONException {
        super(obj);
        JSONArray arr = obj.getJSONArray("items");
        for(int i = 0;i<arr.length();i++)
        {
            options.add(new RadioOption(arr.getJSONObject(i)));
        }
    }

    /**
     * Returns the first option whose id equals the given value, or null when none matches. A null
     * value matches nothing, because equals on a non-null id returns false.
     */
    public RadioOption findOption(String value)
    {
        for(RadioOption option:options)
        {
            if(option.id!=null&&option.id.equals(value))
                return option;
        }
        return null;
    }
}
