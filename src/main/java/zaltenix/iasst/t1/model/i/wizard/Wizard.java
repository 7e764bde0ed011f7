/*
 * A full wizard configuration parsed from one JSON object: the entity fields under "entity.fields"
 * and the pages under "wizard.items". CheckPart and TablePart resolve bound fields through
 * findField, and firstPage and findPage locate pages. Each lookup is a linear scan that returns
 * the first match or null.
 */
package zaltenix.iasst.t1.model.i.wizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.FormField;

/**
 * 向导数据，是一个完整向导配置
 * 包括实体中的字段和向导页
 */

public class Wizard {
    List<WizardPage> pages = new ArrayList<>();
    List<FormField> fields = new ArrayList<>();
    public Wizard(JSONObject data) throws JSONException {
        JSONArray arr = data.getJSONObject("entity").getJSONArray("fields");
        for(int i = 0;i<arr.length();i++)
        {
            fields.add(new FormField(arr.getJSONObject(i)));
        }
        JSONArray arr2 = data.getJSONObject("wizard").getJSONArray("items");
        for(int i = 0;i<arr2.length();i++)
        {
            pages.add(new WizardPage(arr2.getJSONObject(i)));
        }
        // A single-page wizard has its only page marked last, whatever that page's own "last" flag
        // says. With more pages the flags from the JSON are kept as they are.
        if(arr2.length()==1)
            pages.get(0).last = true;
    }

    /**
     * Returns the first page flagged first, or null when no page is.
     */
    public WizardPage firstPage()
    {
        for(WizardPage page:pages)
        {
            if(page.first)
                return page;
        }
        return  null;
    }

    /**
     * Matches on either id or name, so a value equal to one field's id and another field's name
     * returns whichever field comes first in the list.
     */
    public FormField findField(String fieldName)
    {
        for(FormField f :fields)
        {
            if((f.id!=null&&f.id.equals(fieldName))
                    ||(f.name!=null&&f.name.equals(fieldName)))
                return f;
        }
        return  null;
    }

    public WizardPage findPage(String pageName)
    {
        for(WizardPage page:pages)
        {
            if(page.id!=null&&page.id.equals(pageName))
                return page;
        }
        return  null;
    }
}
