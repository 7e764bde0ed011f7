// Stands in for the app's own server: approval messages and the bills' workflow (/apiWF),
// notices and their actions (/apiMsg), and what a push id stands for (/api/GetPushInfo).
package zaltenix.iasst.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static zaltenix.iasst.server.LocalServer.fail;
import static zaltenix.iasst.server.LocalServer.list;
import static zaltenix.iasst.server.LocalServer.now;
import static zaltenix.iasst.server.LocalServer.ok;
import static zaltenix.iasst.server.LocalServer.page;

class Messages {
    static Object route(LocalServer srv, LocalServer.Req r) throws JSONException {
        JSONObject u = r.s.user;
        String uid = u.getString("userId");
        switch (r.path) {
            case "/apiWF/GetMessage":
            case "/apiWF/GetSettledMessage":
            case "/apiWF/GetAllMessage": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : mine(srv.messages.getJSONArray("approvals"), uid, "SendDate")) {
                    boolean done = m.getBoolean("Done");
                    if (r.path.endsWith("GetMessage") && done || r.path.endsWith("SettledMessage") && !done) continue;
                    if (!r.get("itemType").isEmpty() && !m.getString("itemType").equals(r.get("itemType"))) continue;
                    String q = r.get("filter");
                    if (!q.isEmpty() && !(m.getString("Title") + m.getString("Content") + m.getString("Sender")).contains(q)) continue;
                    l.add(m);
                }
                JSONObject out = ok();
                return out.put("data", page(l, r.get("moreFlag"), r.p.containsKey("pageSize") ? r.get("pageSize") : "10", out, "moreFlag"));
            }
            case "/apiWF/getItemTypeList": {
                JSONArray a = new JSONArray();
                List<String> seen = new ArrayList<>();
                for (JSONObject m : mine(srv.messages.getJSONArray("approvals"), uid, "SendDate")) {
                    String type = m.getString("itemType");
                    if (seen.contains(type)) continue;
                    seen.add(type);
                    int pending = 0;
                    for (JSONObject o : mine(srv.messages.getJSONArray("approvals"), uid, "SendDate"))
                        if (o.getString("itemType").equals(type) && !o.getBoolean("Done")) pending++;
                    JSONObject mod = srv.store.module(type);
                    a.put(new JSONObject().put("name", type).put("title", mod == null ? type : mod.optString("title", type))
                            .put("count", String.valueOf(pending)).put("hasMsg", pending > 0));
                }
                return ok().put("data", a);
            }
            case "/apiWF/approve":
            case "/apiWF/reject": {
                JSONObject m = approval(srv, r.get("msgID"));
                if (m == null || !m.getString("to").equals(uid)) return fail("消息不存在");
                if (m.getBoolean("Done")) return fail("该消息已处理");
                decide(srv, m, u, r.path.endsWith("approve"), r.get("txt"));
                return ok().put("data", m);
            }
            case "/apiAsst/getApprove":
            case "/apiWF/multiSubmit":
            case "/apiWF/multiUnCheck": {
                JSONObject mod = srv.store.module(r.get("itemTypeId"));
                if (mod == null) return fail("模板不存在: " + r.get("itemTypeId"));
                for (String id : r.get("idSet").split(",")) {
                    JSONObject rec = srv.store.find(mod, id);
                    if (rec == null) return fail("单据不存在: " + id);
                    JSONArray h = srv.store.rows(mod, id);
                    String last = h.length() == 0 ? "" : h.getJSONObject(h.length() - 1).getString("operation");
                    JSONObject pending = null;
                    for (JSONObject m : list(srv.messages.getJSONArray("approvals")))
                        if (m.getString("billId").equals(id) && m.getString("itemType").equals(mod.getString("name")) && !m.getBoolean("Done"))
                            pending = m;
                    if (r.path.endsWith("multiSubmit")) {
                        if (pending != null || last.equals("approve")) return fail("单据已提交审批: " + id);
                        submit(srv, mod, rec, u);
                    } else if (r.path.endsWith("multiUnCheck")) {
                        if (!last.equals("approve")) return fail("单据未审核: " + id);
                        srv.store.addHistory(mod, id, u, "uncheck", "");
                    } else {
                        if (pending == null || !pending.getString("to").equals(uid)) return fail("没有待审批的单据: " + id);
                        decide(srv, pending, u, true, "");
                    }
                }
                return ok();
            }
            case "/apiMsg/query": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject n : mine(srv.messages.getJSONArray("notices"), uid, "sendDate"))
                    if ((n.getString("head") + n.getString("content")).contains(r.get("searchText"))) l.add(view(n));
                JSONObject out = ok();
                return out.put("data", page(l, r.get("moreFlag"), r.p.containsKey("pageSize") ? r.get("pageSize") : "10", out, "moreFlag"));
            }
            case "/apiMsg/get": {
                JSONObject n = notice(srv, r.get("id"), uid);
                return n == null ? fail("通知不存在") : ok().put("data", view(n));
            }
            case "/apiMsg/action":
            case "/apiAsst/messageAction": {
                JSONObject n = notice(srv, r.get("id"), uid);
                if (n == null) return fail("通知不存在");
                JSONObject b = r.get("act").equals("confirm") ? n.optJSONObject("confirmBtn")
                        : n.optJSONArray("buttons") == null ? null : n.getJSONArray("buttons").optJSONObject(LocalServer.toInt(r.get("act"), -1));
                if (b == null) return fail("操作不存在");
                n.put("done", r.get("act")).put("doneDate", now("yyyy-MM-dd HH:mm:ss"));
                JSONObject out = ok();
                if (b.has("actions")) out.put("actions", b.getJSONObject("actions"));
                if (b.has("userDataCacheId")) out.put("userDataCacheId", b.getString("userDataCacheId"));
                return out;
            }
            case "/api/GetPushInfo": {
                JSONObject p = srv.pushes.get(r.get("pushId"));
                if (p == null || !p.getString("to").equals(uid)) return fail("推送不存在");
                return ok().put("data", new JSONObject().put("type", p.getString("type")).put("url", p.getString("url"))
                        .put("title", p.getString("title")));
            }
        }
        return null;
    }

    /** The user's messages, newest first. */
    static List<JSONObject> mine(JSONArray all, String uid, String dateKey) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : list(all)) if (m.getString("to").equals(uid)) l.add(m);
        l.sort((a, b) -> b.optString(dateKey).compareTo(a.optString(dateKey)));
        return l;
    }

    static JSONObject approval(LocalServer srv, String id) throws JSONException {
        for (JSONObject m : list(srv.messages.getJSONArray("approvals"))) if (m.getString("Id").equals(id)) return m;
        return null;
    }

    static JSONObject notice(LocalServer srv, String id, String uid) throws JSONException {
        for (JSONObject n : list(srv.messages.getJSONArray("notices")))
            if (n.getString("id").equals(id) && n.getString("to").equals(uid)) return n;
        return null;
    }

    /** The buttons a message's actionUrl comes from: the first names the module as itemTypeId. */
    static void buttons(JSONObject m) throws JSONException {
        String q = "?itemTypeId=" + m.getString("itemType") + "&msgID=" + m.getString("Id");
        m.put("Buttons", new JSONArray().put(new JSONObject().put("title", "同意").put("actionUrl", "/apiWF/approve" + q))
                .put(new JSONObject().put("title", "驳回").put("actionUrl", "/apiWF/reject" + q)));
    }

    static void decide(LocalServer srv, JSONObject m, JSONObject u, boolean approve, String txt) throws JSONException {
        m.put("Done", true);
        m.getJSONArray("ApproveInfo").put(new JSONObject().put("Operator", u.getString("userName"))
                .put("SendDate", now("yyyy/MM/dd HH:mm:ss")).put("Remark", txt)
                .put("OperatorImageUrl", "/api/getThumbnail?id=" + u.getString("avatar")).put("Operation", approve ? "同意" : "驳回"));
        srv.store.addHistory(srv.store.module(m.getString("itemType")), m.getString("billId"), u, approve ? "approve" : "reject", txt);
    }

    /** Sends a bill for approval: a message for the module's approver, pushed to them. */
    static void submit(LocalServer srv, JSONObject mod, JSONObject rec, JSONObject u) throws JSONException {
        JSONObject layout = Store.template(mod).getJSONObject("master").getJSONObject("mobile").getJSONObject("layout");
        JSONObject m = new JSONObject().put("Id", srv.newId("M")).put("to", mod.getString("approver")).put("itemType", mod.getString("name"))
                .put("billId", Store.value(rec, "Id")).put("Sender", u.getString("userName")).put("SendDate", now("yyyy/MM/dd HH:mm:ss"))
                .put("Title", mod.optString("title") + " " + format(layout.getJSONObject("head"), rec))
                .put("Content", format(layout.getJSONObject("content"), rec)).put("Done", false)
                .put("Image", "/api/getThumbnail?id=" + u.getString("avatar")).put("ApproveInfo", new JSONArray());
        buttons(m);
        srv.messages.getJSONArray("approvals").put(m);
        srv.store.addHistory(mod, Store.value(rec, "Id"), u, "submit", "");
        push(srv, m.getString("to"), "1", m.getString("Title"),
                "/apiData/AfterPageLoad?msgId=" + m.getString("Id") + "&itemTypeId=" + mod.getString("name"));
    }

    /** A mobile layout part ({formatString "{0} {1}", fields}) filled with the record's texts. */
    static String format(JSONObject part, JSONObject rec) throws JSONException {
        String s = part.getString("formatString");
        JSONArray f = part.getJSONArray("fields");
        for (int i = 0; i < f.length(); i++) s = s.replace("{" + i + "}", Store.text(rec, f.getString(i)));
        return s;
    }

    static JSONObject notice(LocalServer srv, String uid, String head, String content) {
        try {
            JSONObject n = new JSONObject().put("id", srv.newId("N")).put("to", uid).put("head", head).put("content", content)
                    .put("sendDate", now("yyyy-MM-dd HH:mm:ss")).put("confirmBtn", new JSONObject().put("title", "知道了"));
            srv.messages.getJSONArray("notices").put(n);
            push(srv, uid, "2", head, "/apiMsg/get?msgId=" + n.getString("id") + "&id=" + n.getString("id"));
            return n;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the client sees of a notice: its buttons get their action URLs. */
    static JSONObject view(JSONObject n) throws JSONException {
        JSONObject v = new JSONObject().put("id", n.getString("id")).put("head", n.getString("head"))
                .put("sendDate", n.getString("sendDate")).put("content", n.getString("content"));
        String url = "/apiMsg/action?id=" + n.getString("id") + "&act=";
        if (n.has("confirmBtn"))
            v.put("confirmBtn", new JSONObject().put("title", n.getJSONObject("confirmBtn").getString("title")).put("actionUrl", url + "confirm"));
        if (n.has("buttons")) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < n.getJSONArray("buttons").length(); i++)
                a.put(new JSONObject().put("title", n.getJSONArray("buttons").getJSONObject(i).getString("title")).put("actionUrl", url + i));
            v.put("buttons", a);
        }
        return v;
    }

    static void push(LocalServer srv, String uid, String type, String title, String url) throws JSONException {
        String id = srv.newId("P");
        srv.pushes.put(id, new JSONObject().put("to", uid).put("type", type).put("title", title).put("url", url));
        srv.push.queue(uid, id, title);
    }
}
