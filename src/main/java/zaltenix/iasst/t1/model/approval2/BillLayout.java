/*
 * Turns one layout JSON object into a bill layout: an image string plus head, content and footer
 * sections. Each section has a format string and the ordered field names that fill it. Everything
 * is read in the constructor, so a missing key or a wrong type throws JSONException out of it.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillLayout {
    public BillLayout(JSONObject json) throws JSONException {
        image = json.getString("image");
        headFormat = json.getJSONObject("head").getString("formatString");
        contentFormat = json.getJSONObject("content").getString("formatString");
        footerFormat = json.getJSONObject("footer").getString("formatString");
        // Each section's "fields" array is looked up again on every pass. Names are appended in
        // array order, and duplicates are kept.
        for(int i=0;i<json.getJSONObject("head").getJSONArray("fields").length();i++)
        {
            String s = json.getJSONObject("head").getJSONArray("fields").getString(i);
            this.headFields.add(s);
        }
        for(int i=0;i<json.getJSONObject("content").getJSONArray("fields").length();i++)
        {
            String s = json.getJSONObject("content").getJSONArray("fields").getString(i);
            this.contentFields.add(s);
        }
        for(int i=0;i<json.getJSONObject("footer").getJSONArray("fields").length();i++)
        {
            String s = json.getJSONObject("footer").getJSONArray("fields").getString(i);
            this.footerFields.add(s);
        }
    }
    public String image;
    public String headFormat;
    public List<String> headFields = new ArrayList<>();
    public String contentFormat;
    public List<String> contentFields = new ArrayList<>();
    public String footerFormat;
    public List<String> footerFields = new ArrayList<>();
}
