// Stand-in for the IOC / XLink platform servers (application API `ip`, gateway `api`, H5 base `h5`
// of MainActivity.initIOCUrl): one in-process HTTP server on a free local port, data in memory.
package standin.ioc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IOC gateway stand-in. Use: {@code IocGateway gw = new IocGateway(); gw.start(dataFile);} then
 * give {@link #baseUrl()} to {@code initIOCUrl} as {@code ip}, {@code api} and {@code h5}; {@link #stop()}
 * at the end. {@code start} loads the data file into an {@link IocStore} and calls the static
 * {@code install(IocGateway)} of each class in {@link #ROUTE_CLASSES} that exists (add yours there).
 * Requests are served one at a time; paths no route matches get 404.
 */
public class IocGateway {
    /** Route classes, each with {@code public static void install(IocGateway gw)}; missing ones are skipped. */
    public static final String[] ROUTE_CLASSES = {
            "standin.ioc.XLinkRoutes", "standin.ioc.RegisterRoutes", "standin.ioc.AuthRoutes",
            "standin.ioc.NodeRoutes", "standin.ioc.ProjectRoutes", "standin.ioc.PreviewRoutes",
            "standin.ioc.ImagePatrolRoutes", "standin.ioc.FaceRoutes"};

    /** Answers one request; the returned object is sent as JSON (200), bytes as they are, or a {@link Reply} as given. */
    public interface Handler {
        Object handle(Request request, IocStore store) throws Exception;
    }

    /** A reply with its own status; {@code body} is sent as JSON (a String as is, null as empty). */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** What a handler gets. Header names are lower case; query, header and path values are the first given. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        /** Values of the route's {@code {name}} segments. */
        public final Map<String, String> pathParams = new HashMap<>();
        /** JSON body; a form or multipart body as a JsonObject of its text fields; JsonNull when empty. */
        public final JsonElement body;
        /** Multipart file parts by field name. */
        public final Map<String, byte[]> files;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                JsonElement body, Map<String, byte[]> files) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.files = files;
        }

        /** Body as a JsonObject (empty when the body is not an object). */
        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A named value from the path, then the query, then the body's fields; null when absent. */
        public String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();

    private final List<Route> routes = new ArrayList<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private IocStore store;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Registers a handler. {@code method} is GET, POST, PUT, DELETE or "*" for any; {@code pattern} is a
     * path such as {@code /visitor/v1/visitor/reg} (leading slash optional) whose {@code {name}} segments
     * match one path segment each (read with {@link Request#param}). The first matching route answers.
     */
    public synchronized IocGateway route(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(), pattern, handler));
        return this;
    }

    /** Loads {@code dataFile} (see {@link IocStore}), installs the route classes and starts listening. */
    public IocGateway start(File dataFile) throws IOException {
        store = IocStore.load(dataFile);
        for (String name : ROUTE_CLASSES) {
            try {
                Class.forName(name).getMethod("install", IocGateway.class).invoke(null, this);
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("install failed: " + name, e);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newSingleThreadExecutor();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** e.g. {@code http://127.0.0.1:41234/} (ends with a slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public IocStore store() {
        return store;
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status;
        Object reply;
        try {
            Request req = read(ex);
            received.add(req);
            Route route = match(req);
            if (route == null) {
                status = 404;
                reply = error(404, "no route: " + req.method + " " + req.path);
            } else {
                reply = route.handler.handle(req, store);
                status = 200;
                if (reply instanceof Reply) {
                    status = ((Reply) reply).status;
                    reply = ((Reply) reply).body;
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] out = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply
                : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The XLink error body {@code {"error":{"code":..,"msg":..}}}. */
    public static JsonObject error(int code, String msg) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("error", inner);
        return o;
    }

    private synchronized Route match(Request req) {
        String[] parts = split(req.path);
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equals(req.method)) continue;
            if (r.segments.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String s = r.segments[i];
                if (s.startsWith("{") && s.endsWith("}")) params.put(s.substring(1, s.length() - 1), parts[i]);
                else ok = s.equals(parts[i]);
            }
            if (ok) {
                req.pathParams.putAll(params);
                return r;
            }
        }
        return null;
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    private static Request read(HttpExchange ex) throws IOException {
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            raw = bos.toByteArray();
        }
        String type = headers.getOrDefault("content-type", "");
        JsonElement body = JsonNull.INSTANCE;
        Map<String, byte[]> files = new HashMap<>();
        if (raw.length > 0) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                body = GSON.toJsonTree(parseForm(new String(raw, StandardCharsets.UTF_8)));
            } else if (type.startsWith("multipart/")) {
                body = parseMultipart(raw, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), files);
            } else {
                body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            }
        }
        return new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), query, headers, body, files);
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!m.containsKey(k)) m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static JsonObject parseMultipart(byte[] raw, String boundary, Map<String, byte[]> files) {
        JsonObject fields = new JsonObject();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String data = part.substring(sep + 4).replaceAll("\r\n$", "");
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            else fields.addProperty(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
