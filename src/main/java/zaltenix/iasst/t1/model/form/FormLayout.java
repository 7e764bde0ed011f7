/*
 * Builds a form layout from a templates JSON: the constructor passes the template string to
 * FormModel, then applies the templates.
 */
package zaltenix.iasst.t1.model.form;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.approval2.BillLayout;
import zaltenix.iasst.t1.model.approval2.BillModel;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.FormSection;

public class FormLayout extends FormModel {
    public FormLayout(String tmp, JSONObject templates) throws JSONException {
        super(tmp);
        applyTemplate(templates);
    }

    @Override
    protected void applyTemplate(JSONObject json) throws JSONException {
        // Replaces any earlier header with a fresh BillModel and adds one FormSection per entry of
        // layout.GroupLayouts, in array order. The mobile layout comes from mobile.layout, and a
        // missing key throws JSONException to the caller.
        header = new BillModel();

        JSONArray sectionLayout = json.getJSONObject("layout").getJSONArray("GroupLayouts");
        int n = sectionLayout.length();
        for (int i = 0; i < n; i++) {
            header.groupLayouts.add(new FormSection(sectionLayout.getJSONObject(i)));
        }

        mobileLayout = new BillLayout(json.getJSONObject("mobile").getJSONObject("layout"));

    }
}
