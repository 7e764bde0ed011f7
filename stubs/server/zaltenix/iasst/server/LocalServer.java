// Stands in for the app's own server: its HTTP API, log and update hosts, and the push socket
// (PushServer). State is loaded fresh from stubs/server/data at each start.
package zaltenix.iasst.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalServer {
    static final String EXPIRED = "登录已失效，请重新登录";

    final JSONObject server, apps, messages;
    final Store store;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, JSONObject> pushes = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<JSONObject> logs = new ArrayList<>();
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-server");
        t.setDaemon(true);
        return t;
    });
    final PushServer push;
    int counter;

    static class Session {
        String token;
        JSONObject user;
        JSONObject org;
        boolean expired;
    }

    static class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        Session s;
        HttpExchange ex;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        JSONObject json(String k) {
            try {
                return p.containsKey(k) && get(k).startsWith("{") ? new JSONObject(get(k)) : new JSONObject();
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    LocalServer(File dir) throws IOException, JSONException {
        server = read(dir, "server.json");
        apps = read(dir, "apps.json");
        messages = read(dir, "messages.json");
        store = new Store(this, read(dir, "modules.json"));
        JSONObject pics = server.getJSONObject("images");
        for (Iterator<String> it = pics.keys(); it.hasNext(); ) {
            String k = it.next();
            images.put(k, Base64.getDecoder().decode(pics.getString(k)));
        }
        for (JSONObject m : list(messages.getJSONArray("approvals"))) Messages.buttons(m);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        push = new PushServer(this);
    }

    static JSONObject read(File dir, String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** Starts a server on free loopback ports with the data read fresh from stubs/server/data. */
    public static LocalServer start() throws IOException {
        File dir = new File("stubs/server/data");
        if (!dir.isDirectory()) dir = new File(System.getProperty("user.dir"), "stubs/server/data");
        try {
            LocalServer s = new LocalServer(dir);
            s.http.start();
            s.push.start();
            return s;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int pushPort() {
        return push.port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        push.stop();
    }

    // ---- what tests read -------------------------------------------------------------------

    /** Stored records of a module (its name or template id), newest first. */
    public synchronized JSONArray records(String module) {
        return store.module(module).optJSONArray("records");
    }

    public synchronized JSONObject record(String module, String id) {
        return store.find(store.module(module), id);
    }

    public synchronized JSONArray approvals() {
        return messages.optJSONArray("approvals");
    }

    public synchronized JSONArray notices() {
        return messages.optJSONArray("notices");
    }

    public synchronized JSONObject user(String user) {
        return findUser(user);
    }

    /** Posted logs ({path, type, data}), oldest first. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized JSONObject lastLog() {
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }

    public synchronized byte[] image(String id) {
        return images.get(id);
    }

    /** The last security / verification code sent for a key (consumer user name, or token). */
    public synchronized String code(String key) {
        return codes.get(key);
    }

    /** Frames the push clients sent ({token, api, data}), oldest first. */
    public List<JSONObject> pushFrames() {
        return push.received();
    }

    /** Messages queued for a user on the push socket and not yet acknowledged. */
    public synchronized int pendingPush(String userId) {
        return push.pending(userId);
    }

    /** Makes every session of the user expired, so the next call gets errcode 1000. */
    public synchronized void expireTokens(String userId) {
        for (Session s : sessions.values())
            if (s.user.optString("userId").equals(userId)) s.expired = true;
    }

    public synchronized void expireToken(String token) {
        Session s = sessions.get(token);
        if (s != null) s.expired = true;
    }

    /** A settings object of server.json (site, bundles ...), live: what a test changes, the server answers. */
    public synchronized JSONObject settings(String key) throws JSONException {
        return server.getJSONObject(key);
    }

    /** Makes a notice for a user, as the server's own jobs do, and pushes it. */
    public synchronized JSONObject addNotice(String userId, String head, String content) {
        return Messages.notice(this, userId, head, content);
    }

    // ---- HTTP --------------------------------------------------------------------------------

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.path = ex.getRequestURI().getRawPath();
            query(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (type.contains("json") || text.startsWith("{")) {
                    JSONObject o = new JSONObject(text);
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        r.p.put(k, String.valueOf(o.get(k)));
                    }
                } else {
                    query(text, r.p);
                }
            }
            Object out;
            synchronized (this) {
                r.s = sessions.get(r.get("token"));
                out = route(r);
            }
            if (out instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void query(String q, Map<String, String> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Writes a binary or HTML reply; returns a marker so handle() sends nothing more. */
    static Object raw(Req r, String type, byte[] body) throws IOException {
        send(r.ex, 200, type, body);
        return Boolean.TRUE;
    }

    Object route(Req r) throws Exception {
        String p = r.path;
        // paths without a session
        if (p.endsWith("/log/add")) return log(r);
        if (p.startsWith("/update/Release")) return update(r);
        if (p.equals("/index/t1yunversion")) return ok().put("data", new JSONObject().put("Versions", server.getJSONObject("directory").getString("Versions")));
        if (p.endsWith("/t1/t1info")) return fail("");
        switch (p) {
            case "/api/getToken": return getToken(r);
            case "/api/checkToken": return r.s == null || r.s.expired ? expired() : ok();
            case "/api/getVersion": return ok().put("data", versions());
            case "/apiConsumer/getToken":
            case "/apiConsumer/register":
            case "/apiConsumer/sendSecurityCode":
            case "/apiConsumer/valiSecurityCode":
            case "/apiConsumer/resetPassword": return consumer(r);
        }
        // images go without a token: the client builds some image URLs without one (ApproveMessage.Image)
        if (p.equals("/api/getImage") || p.equals("/api/getThumbnail")) {
            byte[] b = images.get(r.get("id"));
            return b == null ? null : raw(r, "image/png", b);
        }
        if (r.s == null || r.s.expired) {
            if (p.startsWith("/apiFile/") || p.startsWith("/apiReport/")) {
                send(r.ex, 403, "text/plain", EXPIRED.getBytes(StandardCharsets.UTF_8));
                return Boolean.TRUE;
            }
            return expired();
        }
        JSONObject u = r.s.user;
        switch (p) {
            case "/apiAsst/checkPassWord":
            case "/apiAsst/changePassWord": return password(r);
            case "/apiData/getBusinessOrg":
            case "/apiData/changeBusinessOrg": return businessOrg(r);
            case "/api/getAppParameter": return ok().put("data", new JSONObject().put("pushUrl", "127.0.0.1:" + pushPort()));
            case "/api/getItems": return items(r);
            case "/api/getReportItems": return reports();
            case "/api/getSignItems": return signItems();
            case "/api/getScanItems": return scanItems(r);
            case "/api/getServersTime": return ok().put("data", now("yyyy/MM/dd HH:mm:ss"));
            case "/api/getDelayTime": return ok().put("data", new JSONObject().put("phoneDelay", server.getInt("phoneDelay")));
            case "/api/getAdvert": return advert(r);
            case "/apiIDE/getSite": return ok().put("data", server.getJSONObject("site"));
            case "/apiIDE/getCompilePages": return bundles(r);
            case "/apiIDE/getAppLanguage": return language(r, u);
            case "/apiFile/Download": {
                JSONObject f = server.getJSONObject("files").optJSONObject(r.get("fileId"));
                if (f == null) return null;
                r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + r.get("fileName") + "\"");
                return raw(r, "application/octet-stream", f.getString("content").getBytes(StandardCharsets.UTF_8));
            }
            case "/apiReport/view": return report(r);
        }
        if (p.startsWith("/apiWF/") || p.startsWith("/apiMsg/") || p.equals("/apiAsst/messageAction")
                || p.equals("/apiAsst/getApprove") || p.equals("/api/GetPushInfo"))
            return Messages.route(this, r);
        if (p.startsWith("/apiData/") || p.startsWith("/apiAsst/") || p.startsWith("/apiSign/"))
            return store.route(r);
        return null;
    }

    // ---- envelope ----------------------------------------------------------------------------

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", false).put("error", error);
    }

    static JSONObject expired() throws JSONException {
        return fail(EXPIRED).put("errcode", "1000");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    String newId(String prefix) {
        return prefix + (++counter);
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** One page of a list: the cursor is the offset of the first row ("", "0" or absent = 0). */
    static JSONArray page(List<JSONObject> all, String cursor, String size, JSONObject out, String cursorKey) throws JSONException {
        int from = Math.min(all.size(), Math.max(0, toInt(cursor, 0)));
        int to = Math.min(all.size(), from + Math.max(1, toInt(size, 20)));
        out.put(cursorKey, String.valueOf(to)).put("total", all.size() - to);
        return new JSONArray(all.subList(from, to));
    }

    static int toInt(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return d;
        }
    }

    // ---- users -------------------------------------------------------------------------------

    // The client logs in again (token expired, password changed) under the userName it got back.
    JSONObject findUser(String login) {
        for (JSONObject u : listOf(server, "users"))
            if (u.optString("user").equals(login) || u.optString("userId").equals(login) || u.optString("userName").equals(login)) return u;
        return null;
    }

    JSONObject org(String code) {
        for (JSONObject o : listOf(server, "organizations"))
            if (o.optString("code").equals(code)) return o;
        return null;
    }

    static List<JSONObject> listOf(JSONObject o, String key) {
        try {
            return list(o.optJSONArray(key));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Session session(JSONObject user) throws JSONException {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.user = user;
        s.org = org(user.getJSONArray("orgs").getString(0));
        sessions.put(s.token, s);
        return s;
    }

    JSONArray versions() throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < server.getJSONArray("version").length(); i++)
            a.put(new JSONObject().put("version", server.getJSONArray("version").getString(i)));
        return a;
    }

    // The client sends the password as it comes out of its own DES step (LoginModel.encryptDes),
    // and the data keeps that same text.
    JSONObject getToken(Req r) throws JSONException {
        JSONObject u = findUser(r.get("user"));
        if (u == null || !u.getString("password").equals(r.get("encryptpsw")))
            return fail("用户名或密码错误");
        Session s = session(u);
        return ok().put("token", s.token).put("userId", u.getString("userId")).put("userName", u.getString("userName"))
                .put("", s.org.getString("code")).put("deptName", u.optString("deptName"))
                .put("orgName", s.org.getString("title")).put("orgIdentityGroup", s.org.getString("identityGroup"))
                .put("language", u.optString("language"));
    }

    JSONObject password(Req r) throws JSONException {
        JSONObject u = r.s.user;
        if (!u.getString("user").equals(r.get("user")) && !u.getString("userName").equals(r.get("user")))
            return fail("用户不匹配");
        if (!u.getString("password").equals(r.get("oldPassword")))
            return fail("原密码错误");
        if (r.path.endsWith("changePassWord")) {
            if (r.get("newPassword").isEmpty()) return fail("新密码不能为空");
            u.put("password", r.get("newPassword"));
        }
        return ok();
    }

    JSONObject businessOrg(Req r) throws JSONException {
        JSONArray orgs = r.s.user.getJSONArray("orgs");
        if (r.path.endsWith("getBusinessOrg")) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < orgs.length(); i++) {
                JSONObject o = org(orgs.getString(i));
                a.put(new JSONObject().put("", o.getString("code")).put("title", o.getString("title")));
            }
            return ok().put("data", new JSONObject().put("businessOrganization", a));
        }
        String id = r.get("organizationId");
        for (int i = 0; i < orgs.length(); i++) {
            if (orgs.getString(i).equals(id)) {
                r.s.org = org(id);
                return ok().put("data", new JSONObject().put("identityGroup", r.s.org.getString("identityGroup")));
            }
        }
        return fail("无权切换到该组织");
    }

    JSONObject consumer(Req r) throws JSONException {
        String name = r.get("user");
        JSONObject c = null;
        for (JSONObject o : listOf(server, "consumers"))
            if (o.optString("user").equals(name)) c = o;
        switch (r.path) {
            case "/apiConsumer/register":
                if (c != null) return fail("用户已存在");
                if (name.isEmpty() || r.get("encryptpsw").isEmpty()) return fail("用户名和密码不能为空");
                JSONObject emp = findUser(server.getString("consumerUser"));
                c = new JSONObject().put("user", name).put("password", r.get("encryptpsw")).put("email", r.get("email"))
                        .put("consumerId", newId("C")).put("consumerName", name).put("userId", emp.getString("userId"))
                        .put("userName", emp.getString("userName")).put("empId", emp.getString("userId"))
                        .put("empCode", emp.getString("user")).put("empName", emp.getString("userName"));
                server.getJSONArray("consumers").put(c);
                return consumerToken(c);
            case "/apiConsumer/getToken":
                if (c == null || !c.getString("password").equals(r.get("encryptpsw"))) return fail("用户名或密码错误");
                return consumerToken(c);
        }
        if (c == null || !c.optString("email").equals(r.get("email")) && !r.path.endsWith("resetPassword"))
            return fail("用户名与邮箱不匹配");
        switch (r.path) {
            case "/apiConsumer/sendSecurityCode":
                codes.put(name, String.valueOf(100000 + (int) (Math.random() * 900000)));
                c.remove("codeChecked");
                return ok();
            case "/apiConsumer/valiSecurityCode":
                if (!r.get("code").equals(codes.get(name))) return fail("验证码错误");
                c.put("codeChecked", true);
                return ok();
            default: // resetPassword
                if (!c.optBoolean("codeChecked")) return fail("请先验证验证码");
                c.remove("codeChecked");
                c.put("password", r.get("encryptpsw"));
                return ok();
        }
    }

    JSONObject consumerToken(JSONObject c) throws JSONException {
        Session s = session(findUser(c.getString("userId")));
        JSONObject out = ok().put("token", s.token).put("orgName", s.org.getString("title"));
        for (String k : new String[]{"consumerId", "consumerName", "userId", "userName", "empId", "empCode", "empName"})
            out.put(k, c.getString(k));
        return out;
    }

    // ---- index: apps, reports, sign, scan, site, advert, bundles -----------------------------

    JSONObject items(Req r) throws JSONException {
        String ts = apps.getString("timestamp");
        JSONObject out = ok().put("timestamp", ts);
        if (!r.get("timeStamp").equals(ts)) out.put("items", stamped(apps.getJSONArray("items")));
        return out;
    }

    // A leaf app carries its module's template timestamp, so the client drops a stale template.
    JSONArray stamped(JSONArray items) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject app : list(items)) {
            JSONObject c = new JSONObject(app.toString());
            if (c.has("items")) c.put("items", stamped(c.getJSONArray("items")));
            else if (c.has("name") && store.module(c.getString("name")) != null)
                c.put("timestamp", store.module(c.getString("name")).getString("timestamp"));
            a.put(c);
        }
        return a;
    }

    JSONObject reports() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject rp : list(apps.getJSONArray("reports")))
            a.put(new JSONObject().put("id", rp.getString("id")).put("name", rp.getString("name")).put("title", rp.getString("title"))
                    .put("url", "/apiReport/view?id=" + rp.getString("id")).put("imageUrl", "/api/getImage?id=" + rp.getString("image")));
        return ok().put("items", a);
    }

    /** A report page: the module's records in a table, one column a field (texts). */
    Object report(Req r) throws Exception {
        for (JSONObject rp : list(apps.getJSONArray("reports"))) {
            if (!rp.getString("id").equals(r.get("id"))) continue;
            StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(rp.getString("title"))
                    .append("</title></head><body><h3>").append(rp.getString("title")).append("</h3><table><tr>");
            JSONArray fields = rp.getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) h.append("<th>").append(fields.getString(i)).append("</th>");
            h.append("</tr>");
            for (JSONObject rec : list(records(rp.getString("module")))) {
                h.append("<tr>");
                for (int i = 0; i < fields.length(); i++)
                    h.append("<td>").append(Store.text(rec, fields.getString(i))).append("</td>");
                h.append("</tr>");
            }
            return raw(r, "text/html; charset=utf-8", h.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    JSONObject signItems() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : list(apps.getJSONArray("signItems")))
            a.put(new JSONObject().put("title", s.getString("title")).put("name", s.getString("name"))
                    .put("takePhoto", s.getBoolean("takePhoto")).put("url", "/apiSign/submit?name=" + s.getString("name")));
        return ok().put("data", a);
    }

    JSONObject scanItems(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : list(apps.getJSONArray("scanItems")))
            if (r.get("codeString").startsWith(s.getString("prefix")))
                a.put(new JSONObject().put("title", s.getString("title")).put("name", s.getString("name"))
                        .put("url", "/apiData/getSacnCreate?itemType=" + s.getString("name")));
        return ok().put("data", a);
    }

    JSONObject advert(Req r) throws JSONException {
        JSONObject ad = server.getJSONObject("advert");
        JSONObject d = new JSONObject().put("timestamp", ad.getString("timestamp"));
        if (!r.get("timestamp").equals(ad.getString("timestamp")) && ad.optString("type").equals(r.get("type")))
            d.put("data", Base64.getEncoder().encodeToString(images.get(ad.getString("image"))));
        return ok().put("data", d);
    }

    JSONObject bundles(Req r) throws Exception {
        JSONObject b = server.getJSONObject("bundles");
        boolean base = !r.get("baseversion").equals(b.getString("baseversion"));
        boolean biz = !r.get("bussinessversion").equals(b.getString("bussinessversion"));
        if (!base && !biz) return fail("没有新版本").put("errcode", "1002");
        return ok().put("data", new JSONObject().put("baseversion", b.getString("baseversion"))
                .put("bussinessversion", b.getString("bussinessversion"))
                .put("androidbase", base ? zip(b.getJSONObject("base")) : "")
                .put("androidbussiness", biz ? zip(b.getJSONObject("bussiness")) : ""));
    }

    static String zip(JSONObject files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                String name = it.next();
                z.putNextEntry(new ZipEntry(name));
                z.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The translation for the user's language; errcode 1004 when none is needed or it is current. */
    JSONObject language(Req r, JSONObject u) throws JSONException {
        JSONObject l = server.getJSONObject("languages").optJSONObject(u.optString("language"));
        if (l == null || r.get("language").equals(l.getString("language")))
            return fail("无需翻译").put("errcode", "1004");
        return ok().put("data", l);
    }

    // ---- logs and updates (fixed hosts pointed here) -----------------------------------------

    JSONObject log(Req r) throws JSONException {
        Object data = r.get("data");
        try {
            data = new JSONObject(r.get("data").replace("\\\\", "\\"));
        } catch (JSONException ignored) {
        }
        logs.add(new JSONObject().put("path", r.path).put("type", r.get("type")).put("data", data));
        return ok();
    }

    Object update(Req r) throws Exception {
        JSONObject u = server.getJSONObject("update");
        if (r.path.endsWith("/T1.UpdateVersion.html")) {
            JSONObject v = new JSONObject(u.toString());
            v.remove("files");
            return raw(r, "text/html; charset=utf-8",
                    ("<html><head></head><body>" + new JSONArray().put(v) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.equals("/update/Release" + u.getString("AppDownPath")))
            return raw(r, "application/vnd.android.package-archive", Base64.getDecoder().decode(zip(u.getJSONObject("files"))));
        return null;
    }
}
