// Stands in for the app's own server: a module's server-side events and dialogs (its "events"
// in modules.json), run on the posted forms and on the stored records.
package zaltenix.iasst.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static zaltenix.iasst.server.LocalServer.fail;
import static zaltenix.iasst.server.LocalServer.ok;
import static zaltenix.iasst.server.Store.pair;
import static zaltenix.iasst.server.Store.value;

class Events {
    /**
     * An event spec may hold: "error" (refuse with this text), "message" (shown by the client),
     * "set" {field: value} on the posted form, "copy" {target: source} from the posted form into
     * the dialog's source form (or the form itself), "store" {target: source} into the selected
     * stored records, "create" (a module that gets the posted form as a new record), "dialogData",
     * "actionData" (strings "=Field" take the form's value), "form"/"layout" (a dialog it opens),
     * "flds"/"logic"/"skipAuth" (a lookup filter), "scan" {module, field, result} (a scan lookup).
     */
    static Object route(Store st, JSONObject m, LocalServer.Req r, String name) throws JSONException {
        String id = r.get(name.startsWith("FLink") ? "linkId" : name.equals("openDialog") ? "cacheId" : "actionId");
        JSONObject spec = name.equals("menuDialog") ? m.optJSONObject("dialog") : m.optJSONObject("events") == null ? null : m.getJSONObject("events").optJSONObject(id);
        if (spec == null && !name.equals("menuDialog")) return fail("事件不存在: " + id);
        if (spec == null) spec = new JSONObject();
        if (spec.has("error")) return fail(spec.getString("error"));
        JSONObject post = r.json("postString");
        JSONObject form = post.optJSONObject("form") != null ? post.getJSONObject("form") : r.json("dataString");
        JSONObject dict = post.optJSONObject("dict") != null ? post.getJSONObject("dict") : new JSONObject();
        JSONObject out = ok();
        if (spec.has("message")) out.put("error", spec.getString("message"));
        switch (name) {
            case "billBASEvent":
            case "billDetailBASEvent": {
                // a row's event runs on the row, posted as the "form" beside its table's rows
                JSONObject target = name.equals("billDetailBASEvent") ? form.getJSONObject(r.get("entityName")).getJSONObject("form") : form;
                apply(spec, target, target);
                JSONObject rec = spec.optBoolean("save") ? st.find(m, value(form, "Id")) : null;
                if (rec != null) apply(spec, rec, rec);
                JSONObject d = extras(spec, form, new JSONObject(form.toString()));
                return out.put("data", d);
            }
            case "listBASEvent": {
                List<JSONObject> recs = selected(st, m, r.get("idString"));
                for (JSONObject rec : recs) apply(spec, rec, rec);
                return out.put("data", extras(spec, recs.isEmpty() ? new JSONObject() : recs.get(0), new JSONObject()));
            }
            case "FLinkAction": {
                JSONObject actions = (JSONObject) resolve(spec.getJSONObject("actionData"), form);
                return out.put("data", new JSONObject().put("action", actions));
            }
            case "luAction": {
                JSONArray flds = new JSONArray();
                for (JSONObject f : LocalServer.list(spec.getJSONArray("flds"))) {
                    JSONObject c = new JSONObject(f.toString());
                    // a condition on a field the form leaves empty is left out
                    JSONObject v = form.optJSONObject(f.optString("srcField"));
                    if (v == null || v.optString("value").isEmpty()) continue;
                    flds.put(c.put("value", v));
                }
                return out.put("logic", spec.optString("logic", "and")).put("flds", flds).put("skipAuth", spec.optBoolean("skipAuth"));
            }
            case "luScanAction": {
                JSONObject scan = spec.getJSONObject("scan");
                for (JSONObject rec : st.query(st.module(scan.getString("module"))))
                    if (value(rec, scan.getString("field")).equals(r.get("qrCode")))
                        return out.put("data", Store.text(rec, scan.getString("result")));
                return fail("未找到: " + r.get("qrCode"));
            }
            case "menuDialog":
            case "listDialog":
            case "billDialog":
            case "FLinkDialog":
            case "openDialog": {
                JSONObject dialog = spec.has("form") ? new JSONObject(spec.getJSONObject("form").toString()) : st.blank(m);
                if (value(dialog, "Id").isEmpty()) dialog.put("Id", pair(st.srv.newId("D"), ""));
                // the client reads every detail table of the module's template from any form of it
                for (JSONObject t : Store.details(m))
                    if (!dialog.has(t.getString("name"))) dialog.put(t.getString("name"), new JSONObject().put("value", new JSONObject()));
                // the dialog's own template runs its actions; the dict names the module of the records
                JSONObject d2 = new JSONObject().put("itemType", m.getString("name"));
                if (r.p.containsKey("idString")) d2.put("idString", r.get("idString"));
                if (r.p.containsKey("billId")) d2.put("billId", r.get("billId"));
                if (post.has("form")) d2.put("dialog_source", new JSONObject().put("form", form));
                JSONObject d = new JSONObject().put("form", dialog).put("dict", d2);
                if (spec.has("layout")) d.put("layout", spec.getJSONObject("layout"));
                return out.put("data", d);
            }
            case "menuDialogAction":
            case "listDialogAction":
            case "billDialogAction":
            case "openDialogAction": {
                JSONObject source = dict.optJSONObject("dialog_source") == null ? null : dict.getJSONObject("dialog_source").optJSONObject("form");
                apply(spec, form, source != null ? source : form);
                String ids = dict.has("idString") ? dict.getString("idString") : source != null ? value(source, "Id") : "";
                JSONObject store = spec.optJSONObject("store");
                for (JSONObject rec : selected(st, dict.has("itemType") ? st.module(dict.getString("itemType")) : m, ids))
                    for (Iterator<String> it = store == null ? new ArrayList<String>().iterator() : store.keys(); it.hasNext(); ) {
                        String k = it.next();
                        rec.put(k, form.optJSONObject(store.getString(k)));
                    }
                if (spec.has("create")) {
                    JSONObject rec = new JSONObject(form.toString());
                    rec.remove("Id");
                    JSONObject saved = st.save(st.module(spec.getString("create")), r.s, rec, true);
                    if (!saved.getBoolean("success")) return saved;
                }
                return out.put("data", extras(spec, form, new JSONObject().put("form", form).put("dict", dict)));
            }
        }
        return null;
    }

    static List<JSONObject> selected(Store st, JSONObject m, String ids) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject rec = st.find(m, id);
            if (rec != null) l.add(rec);
        }
        return l;
    }

    static void apply(JSONObject spec, JSONObject form, JSONObject target) throws JSONException {
        JSONObject set = spec.optJSONObject("set");
        for (Iterator<String> it = set == null ? new ArrayList<String>().iterator() : set.keys(); it.hasNext(); ) {
            String k = it.next();
            form.put(k, new JSONObject(set.getJSONObject(k).toString()));
        }
        JSONObject copy = spec.optJSONObject("copy");
        for (Iterator<String> it = copy == null ? new ArrayList<String>().iterator() : copy.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONObject v = form.optJSONObject(copy.getString(k));
            if (v != null) target.put(k, new JSONObject(v.toString()));
        }
    }

    static JSONObject extras(JSONObject spec, JSONObject form, JSONObject d) throws JSONException {
        if (spec.has("dialogData")) d.put("dialogData", resolve(spec.get("dialogData"), form));
        if (spec.has("actionData")) d.put("actionData", resolve(spec.get("actionData"), form));
        return d;
    }

    static Object resolve(Object o, JSONObject form) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject c = new JSONObject();
            for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, resolve(((JSONObject) o).get(k), form));
            }
            return c;
        }
        if (o instanceof JSONArray) {
            JSONArray c = new JSONArray();
            for (int i = 0; i < ((JSONArray) o).length(); i++) c.put(resolve(((JSONArray) o).get(i), form));
            return c;
        }
        return o instanceof String && ((String) o).startsWith("=") ? value(form, ((String) o).substring(1)) : o;
    }
}
