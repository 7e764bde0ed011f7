// Stands in for the app's push server: the TCP socket TcpService / T1APITcpService connect to.
// Frames both ways: int32 BE (body length + 4), int32 BE body length, JSON body.
package zaltenix.iasst.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PushServer {
    final LocalServer srv;
    final ServerSocket socket;
    final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    /** Per user: messages not yet acknowledged ({from, content, stamp once sent}). */
    final Map<String, List<JSONObject>> queues = new HashMap<>();
    final Map<String, Conn> online = new HashMap<>();
    final List<Socket> open = Collections.synchronizedList(new ArrayList<>());
    int stamps;

    static class Conn {
        Socket socket;
        String userId;
    }

    PushServer(LocalServer srv) throws IOException {
        this.srv = srv;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    int port() {
        return socket.getLocalPort();
    }

    void start() {
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    open.add(s);
                    Thread c = new Thread(() -> serve(s), "push-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            socket.close();
            synchronized (open) {
                for (Socket s : open) s.close();
            }
        } catch (IOException ignored) {
        }
    }

    List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    int pending(String userId) {
        List<JSONObject> q = queues.get(userId);
        return q == null ? 0 : q.size();
    }

    void serve(Socket s) {
        Conn c = new Conn();
        c.socket = s;
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject f = new JSONObject(new String(body, StandardCharsets.UTF_8));
                received.add(f);
                synchronized (srv) {
                    // the client sends its device type ("00") in front of the login token
                    String token = f.optString("token");
                    LocalServer.Session session = srv.sessions.get(token.length() > 2 ? token.substring(2) : "");
                    if (session == null || session.expired) {
                        send(c, LocalServer.fail(LocalServer.EXPIRED).put("errcode", "101"));
                        continue;
                    }
                    switch (f.optString("api")) {
                        case "/Msg/Enable":
                            c.userId = session.user.getString("userId");
                            online.put(c.userId, c);
                            send(c, LocalServer.ok().put("data", new JSONObject().put("Token", session.token)));
                            for (JSONObject m : queue(c.userId)) m.remove("stamp");
                            flush(c.userId);
                            break;
                        case "/Msg/AckMsg":
                            String stamp = f.getJSONObject("data").getString("Stamp");
                            queue(session.user.getString("userId")).removeIf(m -> stamp.equals(m.optString("stamp")));
                            break;
                        case "/Msg/Ping":
                            send(c, LocalServer.ok());
                            break;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            synchronized (srv) {
                if (c.userId != null && online.get(c.userId) == c) online.remove(c.userId);
            }
        }
    }

    List<JSONObject> queue(String userId) {
        return queues.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Queues a type-3 message for a user and sends it at once when the user is connected. */
    void queue(String userId, String from, String content) throws JSONException {
        queue(userId).add(new JSONObject().put("type", 3).put("from", from).put("content", content));
        flush(userId);
    }

    /** Sends the user's unsent messages as one type-0 batch under a new stamp. */
    void flush(String userId) throws JSONException {
        Conn c = online.get(userId);
        if (c == null) return;
        JSONArray batch = new JSONArray();
        String stamp = String.valueOf(stamps + 1);
        for (JSONObject m : queue(userId)) {
            if (m.has("stamp")) continue;
            m.put("stamp", stamp);
            batch.put(new JSONObject().put("type", 3).put("from", m.getString("from")).put("content", m.getString("content")));
        }
        if (batch.length() == 0) return;
        stamps++;
        send(c, LocalServer.ok().put("data", new JSONArray().put(new JSONObject().put("type", 0)
                .put("data", new JSONObject().put("stamp", stamp).put("data", batch)))));
    }

    static void send(Conn c, JSONObject o) {
        byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
        try {
            OutputStream out = c.socket.getOutputStream();
            synchronized (c) {
                out.write(ByteBuffer.allocate(body.length + 8).putInt(body.length + 4).putInt(body.length).put(body).array());
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
