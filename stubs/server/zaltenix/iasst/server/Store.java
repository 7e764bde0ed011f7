// Stands in for the app's own server: modules (templates), their record store and the form,
// list, lookup, event and dialog endpoints (/apiData, /apiAsst, /apiSign).
package zaltenix.iasst.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import static zaltenix.iasst.server.LocalServer.fail;
import static zaltenix.iasst.server.LocalServer.list;
import static zaltenix.iasst.server.LocalServer.ok;
import static zaltenix.iasst.server.LocalServer.page;

class Store {
    final LocalServer srv;
    final JSONObject modules;
    /** Approval history per "module/billId": the getVerifyData rows. */
    final JSONObject history = new JSONObject();

    Store(LocalServer srv, JSONObject modules) throws JSONException {
        this.srv = srv;
        this.modules = modules;
        for (Iterator<String> it = modules.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject m = modules.optJSONObject(name);
            if (m == null) continue;
            m.put("name", name);
            if (!m.has("records")) m.put("records", new JSONArray());
            for (JSONObject rec : list(m.getJSONArray("records"))) complete(m, rec);
        }
    }

    /** A module by its name, its template id or the name of one of its detail tables (a row's events). */
    JSONObject module(String name) {
        JSONObject m = modules.optJSONObject(name);
        if (m != null) return m;
        for (Iterator<String> it = modules.keys(); it.hasNext(); ) {
            JSONObject o = modules.optJSONObject(it.next());
            if (o != null && o.optJSONObject("template").optString("id").equals(name)) return o;
            if (o != null && detail(o, name)) return o;
        }
        return null;
    }

    static boolean detail(JSONObject m, String name) {
        JSONArray d = template(m).optJSONArray("detail");
        for (int i = 0; d != null && i < d.length(); i++) if (name.equals(d.optJSONObject(i).optString("name"))) return true;
        return false;
    }

    static JSONObject template(JSONObject m) {
        return m.optJSONObject("template");
    }

    static List<JSONObject> entityFields(JSONObject m) throws JSONException {
        return list(template(m).getJSONObject("master").getJSONObject("entity").getJSONArray("fields"));
    }

    static List<JSONObject> details(JSONObject m) throws JSONException {
        return list(template(m).getJSONArray("detail"));
    }

    // ---- form values ---------------------------------------------------------------------

    static String value(JSONObject form, String field) {
        JSONObject o = form.optJSONObject(field);
        return o == null ? "" : o.optString("value");
    }

    static String text(JSONObject form, String field) {
        JSONObject o = form.optJSONObject(field);
        return o == null ? "" : o.optString("text", o.optString("value"));
    }

    static JSONObject pair(String value, String text) throws JSONException {
        return new JSONObject().put("value", value).put("text", text);
    }

    /** An empty value of the shape the client's value classes read for the field type. */
    static JSONObject empty(JSONObject field) throws JSONException {
        JSONObject v = pair("", "");
        switch (field.getString("type")) {
            case "Date": return v.put("date", "");
            case "Time": return v.put("time", "");
            case "DateTime": return v.put("date", "").put("time", "");
            case "Image": return v.put("state", "");
            case "MutiImage": return v.put("isYun", true).put("items", new JSONArray()).put("yunItems", new JSONArray())
                    .put("addIdSet", new JSONArray()).put("removeIdSet", new JSONArray());
            case "File": return v.put("items", new JSONArray()).put("addIdSet", new JSONArray());
            case "MutiLookup": return v.put("items", new JSONArray()).put("name", field.getString("name"));
            default: return v;
        }
    }

    /** Fills what a stored form lacks: every entity field, every detail table, row keys. */
    void complete(JSONObject m, JSONObject rec) throws JSONException {
        if (!(rec.opt("Id") instanceof JSONObject))
            rec.put("Id", pair(rec.has("Id") ? rec.getString("Id") : srv.newId(m.getString("name") + "-"), ""));
        for (JSONObject f : entityFields(m))
            if (!rec.has(f.getString("name"))) rec.put(f.getString("name"), empty(f));
        for (JSONObject d : details(m)) {
            JSONObject rows = rec.optJSONObject(d.getString("name")) == null ? null : rec.getJSONObject(d.getString("name")).optJSONObject("value");
            JSONObject kept = new JSONObject();
            int n = 0;
            for (Iterator<String> it = rows == null ? new ArrayList<String>().iterator() : rows.keys(); it.hasNext(); ) {
                JSONObject row = rows.optJSONObject(it.next());
                if (row == null || "delete".equals(row.optString("Sys_RowStatus"))) continue;
                if (value(row, "EntryId").isEmpty()) row.put("EntryId", pair(srv.newId("E"), ""));
                if (!row.has("RowNum")) row.put("RowNum", pair(String.valueOf(n + 1), String.valueOf(n + 1)));
                row.put("Sys_RowStatus", "");
                kept.put(value(row, "EntryId"), row);
                n++;
            }
            rec.put(d.getString("name"), new JSONObject().put("value", kept));
        }
    }

    JSONObject blank(JSONObject m) throws JSONException {
        JSONObject form = new JSONObject(m.optJSONObject("defaults") == null ? "{}" : m.getJSONObject("defaults").toString());
        form.put("Id", pair(srv.newId(m.getString("name") + "-"), ""));
        complete(m, form);
        return form;
    }

    JSONObject find(JSONObject m, String id) {
        if (m == null) return null;
        for (int i = 0; i < m.optJSONArray("records").length(); i++) {
            JSONObject rec = m.optJSONArray("records").optJSONObject(i);
            if (value(rec, "Id").equals(id)) return rec;
        }
        return null;
    }

    boolean allowed(LocalServer.Session s, JSONObject m, String right) throws JSONException {
        int flag = srv.server.getJSONObject("popedomMark").getInt(right);
        for (JSONObject p : list(s.user.optJSONArray("permissions")))
            if (p.getString("itemType").equals(m.getString("name")) && p.getString("deptGroup").equals(s.org.getString("identityGroup"))
                    && (p.getInt("mark") & flag) == flag) return true;
        return false;
    }

    // ---- filters -------------------------------------------------------------------------

    /** Matches a row against the client's filter shapes (condition / flds / filterItems / search). */
    static boolean match(JSONObject row, JSONObject f) throws JSONException {
        if (f == null) return true;
        boolean and = !"or".equals(f.optString("logic"));
        List<Boolean> parts = new ArrayList<>();
        for (JSONObject c : list(f.optJSONArray("condition")))
            parts.add(test(row, c.getString("property"), c.optString("operators"), c.optString("value")));
        for (JSONObject c : list(f.optJSONArray("flds"))) {
            Object v = c.opt("value");
            parts.add(test(row, c.getString("name"), c.optString("operator"), v instanceof JSONObject ? ((JSONObject) v).optString("value") : String.valueOf(v)));
        }
        for (JSONObject c : list(f.optJSONArray("filterItems"))) parts.add(match(row, c));
        boolean r = and;
        for (boolean b : parts) r = and ? r && b : r || b;
        if (parts.isEmpty()) r = true;
        String q = f.isNull("simpleSearch") ? "" : f.optString("simpleSearch");
        if (!q.isEmpty()) {
            boolean any = false;
            for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                String k = it.next();
                any |= value(row, k).contains(q) || text(row, k).contains(q);
            }
            r &= any;
        }
        if (f.optJSONObject("complexSearch") != null) r &= match(row, f.getJSONObject("complexSearch"));
        if (f.optJSONObject("innerCondition") != null) r &= match(row, f.getJSONObject("innerCondition"));
        return r;
    }

    static boolean test(JSONObject row, String field, String op, String v) {
        String value = value(row, field), text = text(row, field);
        switch (op) {
            case "contain": return value.contains(v) || text.contains(v);
            case "notcontain": return !value.contains(v) && !text.contains(v);
            case "exclamationEqual": return !value.equals(v) && !text.equals(v);
            case "greaterThan": return compare(value, v) > 0;
            case "greaterThanEqual": return compare(value, v) >= 0;
            case "lessThan": return compare(value, v) < 0;
            case "lessThanEqual": return compare(value, v) <= 0;
            default: return value.equals(v) || text.equals(v); // doubleEqual
        }
    }

    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    List<JSONObject> query(JSONObject m, JSONObject... filters) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : list(m.getJSONArray("records"))) {
            boolean ok = true;
            for (JSONObject f : filters) ok &= match(rec, f);
            if (ok) out.add(rec);
        }
        JSONObject sort = null;
        for (JSONObject f : filters)
            if (f != null && f.optJSONArray("sortItems") != null && f.getJSONArray("sortItems").length() > 0) sort = f;
        if (sort != null) {
            final String key = sort.getJSONArray("sortItems").getJSONObject(0).getString("name");
            final int dir = "desc".equals(sort.optString("sortType")) ? -1 : 1;
            out.sort((a, b) -> dir * compare(value(a, key), value(b, key)));
        }
        return out;
    }

    // ---- routes --------------------------------------------------------------------------

    Object route(LocalServer.Req r) throws Exception {
        LocalServer.Session s = r.s;
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        switch (name) {
            case "getUserPermission": {
                JSONArray items = new JSONArray();
                for (JSONObject p : list(s.user.optJSONArray("permissions"))) items.put(p);
                return ok().put("data", new JSONObject().put("items", items).put("currentDeptGroup", s.org.getString("identityGroup"))
                        .put("popedomMark", srv.server.getJSONObject("popedomMark")));
            }
            case "uploadFieldImage":
                srv.images.put(r.get("imageId"), Base64.getMimeDecoder().decode(r.get("imageStr")));
                return ok();
            case "deleteFieldImage":
                for (String id : r.get("idString").split(",")) srv.images.remove(id);
                return ok();
            case "GetRichTextHtml": {
                String html = srv.server.getJSONObject("richTexts").optString(r.get("id"), null);
                return html == null ? fail("没有该内容") : ok().put("data", new JSONObject().put("data", html));
            }
            case "checkBillPassword":
                return r.get("encryptpsw").equals(s.user.optString("billPassword")) ? ok() : fail("密码错误");
            case "sendVerCode":
                srv.codes.put(s.token, String.valueOf(100000 + (int) (Math.random() * 900000)));
                return ok();
            case "checkVerCode":
                return r.get("code").equals(srv.codes.get(s.token)) ? ok() : fail("验证码错误");
            case "submit": // /apiSign/submit?name=<module>
                return sign(r);
            case "AfterPageLoad":
                if (r.p.containsKey("msgId")) {
                    JSONObject msg = Messages.approval(srv, r.get("msgId"));
                    JSONObject rec = msg == null ? null : find(module(msg.getString("itemType")), msg.getString("billId"));
                    return rec == null ? fail("单据不存在") : ok().put("data", new JSONObject().put("billData", rec));
                }
        }
        JSONObject m = module(r.get("itemType"));
        if (m == null) return fail("模板不存在: " + r.get("itemType"));
        switch (name) {
            case "getTemplate": {
                return ok().put("data", template(m)).put("timestamp", m.getString("timestamp"));
            }
            case "getCreate": return create(m, r, r.json("dataStr").optJSONObject("form"), null);
            case "getSacnCreate": return create(m, r, null, r.get("codeString"));
            case "getShow":
            case "getUpdate": {
                JSONObject rec = find(m, r.get("billId"));
                if (rec == null) return fail("单据不存在");
                JSONObject d = new JSONObject().put("form", rec);
                if (m.has("layout")) d.put("layout", m.getJSONObject("layout"));
                return ok().put("data", d);
            }
            case "getData": {
                JSONObject rec = find(m, r.get("billId"));
                return rec == null ? fail("单据不存在") : ok().put("data", new JSONArray().put(rec));
            }
            case "getEntryCreate": return entry(m, r.get("entryName"));
            case "create":
            case "update": return save(m, s, r.json("dataString"), name.equals("create"));
            case "delete": {
                if (!allowed(s, m, "deleteBtn")) return fail("没有删除权限");
                JSONArray kept = new JSONArray();
                List<String> ids = List.of(r.get("idString").split(","));
                for (JSONObject rec : list(m.getJSONArray("records"))) if (!ids.contains(value(rec, "Id"))) kept.put(rec);
                m.put("records", kept);
                return ok();
            }
            case "queryPage":
            case "queryByFilter":
            case "queryLookupPage": {
                JSONObject out = ok();
                return out.put("data", page(query(m, r.json("filterString"), r.json("innerCondition")), r.get("flage"), r.get("pageSize"), out, "flag"));
            }
            case "query": return ok().put("data", new JSONArray(query(m, r.json("filterString"))));
            case "getRelation": return m.has("relation") ? ok().put("data", m.getJSONObject("relation")) : fail("没有关联");
            case "getRelationView": return ok().put("data", m.optJSONArray("relationViews") == null ? new JSONArray() : m.getJSONArray("relationViews"));
            case "getSanConfig": {
                JSONObject c = m.optJSONObject("scan");
                return c == null ? fail("未配置扫码") : ok().put("field", c.getString("field")).put("identifier", c.getString("identifier")).put("length", c.getInt("length"));
            }
            case "getVerifyData":
                return ok().put("data", new JSONObject().put("rowPart", rows(m, r.get("billId"))));
            case "AfterPageLoad": return styles(m, r.get("idSet"));
        }
        return Events.route(this, m, r, name);
    }

    JSONObject create(JSONObject m, LocalServer.Req r, JSONObject given, String code) throws JSONException {
        JSONObject form = blank(m);
        for (Iterator<String> it = given == null ? new ArrayList<String>().iterator() : given.keys(); it.hasNext(); ) {
            String k = it.next();
            form.put(k, given.get(k));
        }
        if (code != null) {
            if (!m.has("scanField")) return fail("该模板不支持扫码新建");
            form.put(m.getString("scanField"), pair(code, code));
        }
        if (!"v2".equals(r.get("ver"))) return ok().put("data", form);
        JSONObject d = new JSONObject().put("form", form);
        if (m.has("layout")) d.put("layout", m.getJSONObject("layout"));
        return ok().put("data", d);
    }

    JSONObject entry(JSONObject m, String entryName) throws JSONException {
        for (JSONObject d : details(m)) {
            if (!d.getString("name").equals(entryName)) continue;
            JSONObject row = new JSONObject();
            for (JSONObject g : list(d.getJSONObject("layout").getJSONArray("GroupLayouts")))
                for (JSONObject line : list(g.optJSONArray("rows")))
                    for (JSONObject f : list(line.getJSONArray("fields"))) row.put(f.getString("name"), empty(f));
            row.put("EntryId", pair(srv.newId("E"), "")).put("RowNum", pair("1", "1")).put("Sys_RowStatus", "add");
            return ok().put("data", row);
        }
        return fail("明细不存在: " + entryName);
    }

    JSONObject save(JSONObject m, LocalServer.Session s, JSONObject form, boolean create) throws JSONException {
        if (!allowed(s, m, create ? "create" : "update")) return fail(create ? "没有新建权限" : "没有修改权限");
        for (JSONObject f : entityFields(m))
            if (f.getBoolean("required") && !f.getBoolean("readOnly") && create && text(form, f.getString("name")).isEmpty()
                    && value(form, f.getString("name")).isEmpty())
                return fail(f.getString("title") + "不能为空");
        JSONObject rec = find(m, value(form, "Id"));
        if (create) {
            if (rec != null) return fail("单据已存在");
            if (value(form, "Id").isEmpty()) form.put("Id", pair(srv.newId(m.getString("name") + "-"), ""));
            complete(m, form);
            JSONArray all = new JSONArray().put(form);
            for (JSONObject o : list(m.getJSONArray("records"))) all.put(o);
            m.put("records", all);
            return ok().put("data", new JSONObject().put("Id", value(form, "Id")));
        }
        if (rec == null) return fail("单据不存在");
        for (Iterator<String> it = form.keys(); it.hasNext(); ) {
            String k = it.next();
            rec.put(k, form.get(k));
        }
        complete(m, rec);
        return ok().put("data", new JSONObject().put("Id", value(rec, "Id")));
    }

    JSONObject styles(JSONObject m, String idSet) throws JSONException {
        JSONObject set = new JSONObject().put("name", m.getString("name"));
        for (String id : idSet.split(",")) {
            JSONObject rec = find(m, id);
            if (rec == null) continue;
            StringBuilder css = new StringBuilder();
            for (JSONObject rule : list(m.optJSONArray("styles")))
                if (value(rec, rule.getString("field")).equals(rule.getString("value"))) css.append(rule.getString("style")).append(';');
            if (css.length() > 0) set.put(id, css.toString());
        }
        return ok().put("data", new JSONObject().put("actionData", new JSONObject().put("actions", new JSONObject().put("setStyle", set))));
    }

    JSONObject sign(LocalServer.Req r) throws JSONException {
        JSONObject m = module(r.get("name"));
        if (m == null) return fail("签到配置不存在");
        JSONObject u = r.s.user;
        JSONObject rec = new JSONObject().put("SignUser", pair(u.getString("userId"), u.getString("userName")))
                .put("SignTime", pair(LocalServer.now("yyyy-MM-dd HH:mm:ss"), LocalServer.now("yyyy-MM-dd HH:mm:ss")))
                .put("Longitude", pair(r.get("jd"), r.get("jd"))).put("Latitude", pair(r.get("wd"), r.get("wd")))
                .put("Address", pair(r.get("dz"), r.get("dz")));
        if (!r.get("imageStr").isEmpty()) {
            String id = srv.newId("IMG");
            srv.images.put(id, Base64.getMimeDecoder().decode(r.get("imageStr")));
            rec.put("Photo", pair(id, "").put("state", ""));
        }
        complete(m, rec);
        JSONArray all = new JSONArray().put(rec);
        for (JSONObject o : list(m.getJSONArray("records"))) all.put(o);
        m.put("records", all);
        return ok();
    }

    JSONArray rows(JSONObject m, String billId) throws JSONException {
        String key = m.getString("name") + "/" + billId;
        if (!history.has(key)) history.put(key, new JSONArray());
        return history.getJSONArray(key);
    }

    /** Adds a row to a bill's approval history (operation: submit, approve, reject, uncheck). */
    void addHistory(JSONObject m, String billId, JSONObject user, String operation, String opinion) throws JSONException {
        rows(m, billId).put(new JSONObject().put("operator", user.getString("userName"))
                .put("operationDate", LocalServer.now("yyyy-MM-dd HH:mm:ss")).put("opinion", opinion)
                .put("operation", operation).put("department", user.optString("deptName")).put("job", user.optString("job")));
    }
}
