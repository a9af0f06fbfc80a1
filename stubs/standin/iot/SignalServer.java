// Stand-in for the signalling server of app.chat / app.net: HTTPS /connect/signal/login (on the
// address signal.example resolves to) gives the ip and port of its TCP socket; /connect/signal/
// bindInfo and /updateAppOnline (on server.example's address) keep the push binding and presence
// they are told. The socket takes `$$`-framed JSON: a login (type 1) registers the user id and is
// answered with status 1000; a message (type 2) is relayed to the receiver if logged in, else kept
// for its next login with its offline push recorded; "ping" is answered "pong".
package standin.iot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignalServer {

    private final List<HttpsServer> https = new ArrayList<>();
    private final ServerSocket socket;
    private final Map<Long, OutputStream> connected = new HashMap<>();
    private final Map<Long, List<String>> pending = new HashMap<>();
    private final Map<Long, JSONObject> bindings = new HashMap<>();
    private final Map<Long, Integer> presence = new HashMap<>();
    private final List<String> offlinePushes = new ArrayList<>();

    private SignalServer(InetAddress tcpHost) throws IOException {
        socket = new ServerSocket(0, 50, tcpHost);
        Thread accept = new Thread(this::acceptLoop, "signal-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Serves the HTTPS paths on each given address (port 443: the code's URLs name none) and the
     * TCP socket on a free port of tcpHost.
     */
    public static SignalServer start(InetAddress tcpHost, InetSocketAddress... httpsAddresses) throws Exception {
        SignalServer s = new SignalServer(tcpHost);
        for (InetSocketAddress address : httpsAddresses) {
            HttpsServer server = Https.create(address);
            server.createContext("/connect/signal/", s::handle);
            server.start();
            s.https.add(server);
        }
        return s;
    }

    public void stop() {
        for (HttpsServer server : https) {
            server.stop(0);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (OutputStream out : connected.values()) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized boolean isLoggedIn(long userId) {
        return connected.containsKey(userId);
    }

    /** Closes the user's connection, as a server restart or a network drop would. */
    public synchronized void disconnect(long userId) {
        OutputStream out = connected.remove(userId);
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The last bindInfo of the user (userId, packageName, brandCode, pushRegId), or null. */
    public synchronized JSONObject getBinding(long userId) {
        return bindings.get(userId);
    }

    /** The last updateAppOnline status of the user: 1 online, 2 offline, 0 never told. */
    public synchronized int getPresence(long userId) {
        Integer status = presence.get(userId);
        return status == null ? 0 : status;
    }

    /** Offline pushes recorded for messages to users not logged in, each "toUserId offlineMessage". */
    public synchronized List<String> getOfflinePushes() {
        return new ArrayList<>(offlinePushes);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> f = Https.form(ex, null);
            String op = ex.getRequestURI().getPath().substring("/connect/signal/".length());
            synchronized (this) {
                switch (op) {
                    case "login": {
                        long id = Long.parseLong(f.get("id"));
                        JSONObject data = new JSONObject().put("ip", socket.getInetAddress().getHostAddress())
                                .put("port", socket.getLocalPort()).put("id", id);
                        Https.reply(ex, 200, "成功", data);
                        return;
                    }
                    case "bindInfo": {
                        long userId = Long.parseLong(f.get("userId"));
                        if (f.get("pushRegId") == null || f.get("pushRegId").isEmpty()) {
                            Https.reply(ex, 400, "pushRegId为空", null);
                            return;
                        }
                        bindings.put(userId, new JSONObject(f));
                        Https.reply(ex, 200, "成功", null);
                        return;
                    }
                    case "updateAppOnline": {
                        int status = Integer.parseInt(f.get("status"));
                        if (status != 1 && status != 2) {
                            Https.reply(ex, 400, "status无效", null);
                            return;
                        }
                        presence.put(Long.parseLong(f.get("userId")), status);
                        Https.reply(ex, 200, "成功", null);
                        return;
                    }
                    default:
                        Https.send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            Https.reply(ex, 400, "参数错误: " + e, null);
        } catch (Exception e) {
            Https.reply(ex, 500, e.toString(), null);
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "signal-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        long userId = -1;
        OutputStream out = null;
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            out = c.getOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            int last = -1;
            while ((b = in.read()) >= 0) {
                if (b == '$' && last == '$') {
                    byte[] bytes = frame.toByteArray();
                    String text = new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8);
                    frame.reset();
                    last = -1;
                    userId = onFrame(text, out, userId);
                    continue;
                }
                frame.write(b);
                last = b;
            }
        } catch (Exception ignored) {
        } finally {
            synchronized (this) {
                // a newer connection of the same user stays
                connected.remove(userId, out);
            }
        }
    }

    private synchronized long onFrame(String text, OutputStream out, long userId) throws Exception {
        if (text.equals("ping")) {
            write(out, "pong");
            return userId;
        }
        JSONObject json = new JSONObject(text);
        int type = json.optInt("type");
        if (type == 1) {
            userId = json.getLong("fromUserId");
            connected.put(userId, out);
            write(out, status(1000, "登录成功", true));
            List<String> queued = pending.remove(userId);
            if (queued != null) {
                for (String m : queued) {
                    write(out, m);
                }
            }
        } else if (type == 2) {
            if (userId < 0 || json.getLong("fromUserId") != userId) {
                write(out, status(1001, "未登录", false));
                return userId;
            }
            long to = json.getLong("toUserId");
            String relay = new JSONObject().put("type", 2).put("messageId", json.optString("messageId"))
                    .put("fromUserId", String.valueOf(userId)).put("toUserId", String.valueOf(to))
                    .put("message", json.getString("message")).toString();
            OutputStream receiver = connected.get(to);
            if (receiver != null) {
                try {
                    write(receiver, relay);
                    return userId;
                } catch (IOException e) {
                    connected.remove(to);
                }
            }
            pending.computeIfAbsent(to, k -> new ArrayList<>()).add(relay);
            if (!json.isNull("offlineMessage")) {
                offlinePushes.add(to + " " + json.getString("offlineMessage"));
            }
        }
        return userId;
    }

    private static String status(int code, String desc, boolean success) throws Exception {
        return new JSONObject().put("type", 3)
                .put("status", new JSONObject().put("code", code).put("desc", desc).put("success", success)).toString();
    }

    private static void write(OutputStream out, String frame) throws IOException {
        synchronized (out) {
            out.write((frame + "$$").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
