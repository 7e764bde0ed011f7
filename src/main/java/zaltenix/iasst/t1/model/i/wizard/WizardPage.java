/*
 * One wizard page read from JSON: its id, title, first and last flags, button captions, page type,
 * navigation target and content sections. The button captions default to the localized previous
 * and next strings and are replaced only by non-empty "prevTitle" or "nextTitle" values. A page of
 * type "Combie" also reads its trigger condition from "nxt".
 */
package zaltenix.iasst.t1.model.i.wizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

/**
 * 向导中的一个页，是向导的数据单元
 */

public class WizardPage {
    public String id;
    public String title;
    public boolean first;
    public boolean last;
    public String prevText = StringResources.getString(R.string.wizard_prev);
    public String nextText = StringResources.getString(R.string.wizard_next);
    public String pageType = "";
    public List<PageContent> items = new ArrayList<>();
    public NavTarget nav;
    public CombieNext combieNext;

    public WizardPage(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        title = obj.getString("title");
        first = obj.getBoolean("first");
        last = obj.getBoolean("last");
        // Both caption keys must exist even when empty, because getString throws on a missing key.
        if(obj.getString("prevTitle").length()>0)
            prevText = obj.getString("prevTitle");
        if(obj.getString("nextTitle").length()>0)
            nextText = obj.getString("nextTitle");
        pageType = obj.getString("pageType");
        nav = new NavTarget(obj.getJSONObject("nav"));
        JSONArray arr = obj.getJSONArray("items");
        for(int i = 0;i<arr.length();i++)
        {
            items.add(new PageContent(arr.getJSONObject(i)));
        }
        // For any other page type combieNext stays null.
        if(pageType.equals("Combie"))
            combieNext = new CombieNext(obj.getJSONObject("nxt"));
    }
}
