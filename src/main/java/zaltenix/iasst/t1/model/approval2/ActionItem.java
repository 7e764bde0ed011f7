/*
 * Builds one action entry from a server JSON object and keeps the raw object in source. The keys
 * id, title, mustSelect, singleSelect and dialog are required, and a missing one throws
 * JSONException. The action id then picks one of three branches, which sets the permission flags,
 * linkId and mark.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionItem {

    /**
     * The JSON object the entry was built from, kept as passed.
     */
    public JSONObject source;

    public String id;
    public String title;
    public boolean mustSelect, singleSelect, dialog, viewPerm;
    public boolean listPerm; //列表权限
    public boolean billPerm; //表单权限
    public boolean createPerm; //创建权限
    public boolean updatePerm; //修改权限
    public String linkId;
    public boolean authPerm; //管理授权权限
    public int mark;

    public ActionItem(JSONObject source) throws JSONException {
        this.source = source;

        this.id = source.getString("id");
        this.title = source.getString("title");
        this.mustSelect = source.getBoolean("mustSelect");
        this.singleSelect = source.getBoolean("singleSelect");
        this.dialog = source.getBoolean("dialog");

        // For this id every permission flag stays false, linkId stays null and mark stays 0,
        // whatever keys the source holds.
        if (id != null && id.equals("30D774CF-096F-4272-8C85-74B4F6E1E256")) {
            // this action carries no permission flags
        } else if (id != null && id.equals("42B8F11E-32E0-40B3-A8B7-1E40AEC1839F")) {
            // For this id authPerm and mark are fixed in code, and the source's optional keys are
            // never read.
            this.authPerm = true;
            this.mark = 1024;
        } else {
            // Each optional key is read only when present, so an absent key leaves the field at
            // its Java default (false, null or 0). A present key of the wrong type still throws.
            if (source.has("linkId"))
                this.linkId = source.getString("linkId");
            if (source.has("auth"))
                this.authPerm = source.getBoolean("auth");
            if (source.has("bill"))
                this.billPerm = source.getBoolean("bill");
            if (source.has("list"))
                this.listPerm = source.getBoolean("list");
            if (source.has("create"))
                this.createPerm = source.getBoolean("create");
            if (source.has("update"))
                this.updatePerm = source.getBoolean("update");
            if (source.has("view"))
                this.viewPerm = source.getBoolean("view");
            if (source.has("mark"))
                this.mark = source.getInt("mark");
        }
    }
}
