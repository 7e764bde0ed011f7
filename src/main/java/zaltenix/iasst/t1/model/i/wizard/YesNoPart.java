/*
 * A field-bound yes-or-no part whose "items" object must hold "Y" and "N" entries, each with a
 * "nav" object giving the target for that answer.
 */
package zaltenix.iasst.t1.model.i.wizard;

import org.json.JSONException;
import org.json.JSONObject;

public class YesNoPart extends FieldPart{
    public NavTarget yesNav ;
    public NavTarget noNav;
    public YesNoPart(JSONObject obj) throws JSONException {
        super(obj);
        JSONObject items = obj.getJSONObject("items");
        yesNav = new NavTarget(items.getJSONObject("Y").getJSONObject("nav"));
        noNav  = new NavTarget(items.getJSONObject("N").getJSONObject("nav"));
    }
}
