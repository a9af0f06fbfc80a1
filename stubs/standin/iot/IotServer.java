// Stand-in for the IoT access server (https://iot-server.example/cmiot, and /cmiotUat): the form
// POSTs of com.obbefen.iot.access.api.ApiClient answered with {code, msg, data} from the users,
// areas, houses, door pads, persons, faces and property-centre members of a JSON data file (see
// src/test/resources/standin/iot-data.json), in memory. Logins need a partner secret listed in
// the file; opened doors and saved faces are kept, and face images are served under /cmiot/face/.
package standin.iot;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IotServer {

    private final HttpsServer server;
    private final Set<String> secrets = new LinkedHashSet<>();
    private final Map<String, JSONObject> usersByMobile = new LinkedHashMap<>();
    private final Map<Long, JSONObject> areas = new LinkedHashMap<>();
    private final List<JSONObject> houses = new ArrayList<>();
    private final Map<Long, JSONObject> doorpads = new LinkedHashMap<>();
    private final Map<Long, JSONObject> persons = new LinkedHashMap<>();
    private final List<JSONObject> centers = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, byte[]> faceImages = new HashMap<>();
    private final List<String> opened = new ArrayList<>();
    private int faceSeq;

    private IotServer(HttpsServer server, JSONObject data) throws Exception {
        this.server = server;
        JSONArray a = data.optJSONArray("partnerSecrets");
        for (int i = 0; a != null && i < a.length(); i++) {
            secrets.add(a.getString(i));
        }
        for (JSONObject o : list(data, "users")) {
            usersByMobile.put(o.getString("mobile"), o);
        }
        for (JSONObject o : list(data, "areas")) {
            areas.put(o.getLong("areaId"), o);
        }
        houses.addAll(list(data, "houses"));
        for (JSONObject o : list(data, "doorpads")) {
            doorpads.put(o.getLong("id"), o);
        }
        for (JSONObject o : list(data, "persons")) {
            persons.put(o.getLong("id"), o);
        }
        centers.addAll(list(data, "centers"));
        for (String base : new String[]{"/cmiot", "/cmiotUat"}) {
            server.createContext(base + "/web/", this::handle);
            server.createContext(base + "/face/", this::serveFace);
        }
    }

    /**
     * Starts on the given address (the one iot-server.example resolves to, port 443 as the code's
     * URLs name no port) with the data of dataFile.
     */
    public static IotServer start(InetSocketAddress address, File dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        IotServer s = new IotServer(Https.create(address), data);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Door openings so far, each "doorpadId by customerId". */
    public synchronized List<String> getOpenedDoors() {
        return new ArrayList<>(opened);
    }

    /** The person's face path ("" when none), as findBaseInfo and findRelationMember give it. */
    public synchronized String getFacePath(long customerId) {
        JSONObject p = persons.get(customerId);
        return p == null ? null : p.optString("pic");
    }

    private static List<JSONObject> list(JSONObject data, String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                Https.send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> f = Https.form(ex, files);
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.indexOf("/web/") + 5);
            synchronized (this) {
                if (op.equals("login/loginByThird")) {
                    login(ex, f);
                    return;
                }
                JSONObject user = sessions.get(f.get("token"));
                if (user == null) {
                    Https.reply(ex, 401, "token无效，请重新登录", null);
                    return;
                }
                answer(ex, op, f, files, user);
            }
        } catch (Exception e) {
            Https.reply(ex, 500, e.toString(), null);
        }
    }

    private void login(HttpExchange ex, Map<String, String> f) throws Exception {
        if (!secrets.contains(f.get("secret"))) {
            Https.reply(ex, 403, "secret无效", null);
            return;
        }
        JSONObject user = usersByMobile.get(f.get("mobile"));
        if (user == null) {
            Https.reply(ex, 404, "用户不存在", null);
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("identifier", user.getString("identifier"));
        data.put("usersig", user.getString("usersig"));
        Https.reply(ex, 200, "登录成功", data);
    }

    private void answer(HttpExchange ex, String op, Map<String, String> f, Map<String, byte[]> files,
                        JSONObject user) throws Exception {
        long me = user.getLong("customerId");
        switch (op) {
            case "third/findAreaInfo": {
                JSONArray out = new JSONArray();
                for (long areaId : myAreas(me)) {
                    out.put(areas.get(areaId));
                }
                Https.reply(ex, 200, "成功", out);
                return;
            }
            case "third/findHomeInfo": {
                JSONArray out = new JSONArray();
                for (JSONObject h : houses) {
                    if (lives(h, me)) {
                        JSONObject area = areas.get(h.getLong("areaId"));
                        out.put(new JSONObject().put("id", h.getLong("id")).put("name", h.getString("name"))
                                .put("fullname", h.getString("fullname")).put("areaId", h.getLong("areaId"))
                                .put("areaName", area.getString("areaName")).put("projectId", area.getString("projectId")));
                    }
                }
                Https.reply(ex, 200, "成功", out);
                return;
            }
            case "third/findDoorpadInfo": {
                long areaId = areaOf(f, me);
                if (areaId < 0) {
                    Https.reply(ex, 403, "无该社区权限", null);
                    return;
                }
                JSONArray out = new JSONArray();
                for (JSONObject d : doorpads.values()) {
                    if (d.getLong("areaId") == areaId) {
                        out.put(new JSONObject().put("id", d.getLong("id")).put("name", d.getString("name"))
                                .put("online", d.getInt("online")));
                    }
                }
                Https.reply(ex, 200, "成功", out);
                return;
            }
            case "doorpad/open": {
                JSONObject d = doorpads.get(Long.parseLong(f.get("doorpadId")));
                if (d == null || !myAreas(me).contains(d.getLong("areaId"))) {
                    Https.reply(ex, 404, "门禁设备不存在", null);
                } else if (d.getInt("online") != 1) {
                    Https.reply(ex, 5001, "门禁设备离线", null);
                } else {
                    opened.add(d.getLong("id") + " by " + me);
                    Https.reply(ex, 200, "开门成功", null);
                }
                return;
            }
            case "third/findBaseInfo":
                Https.reply(ex, 200, "成功", persons.get(me));
                return;
            case "third/findRelationMember": {
                long areaId = areaOf(f, me);
                if (areaId < 0) {
                    Https.reply(ex, 403, "无该社区权限", null);
                    return;
                }
                Set<Long> ids = new LinkedHashSet<>();
                for (JSONObject h : houses) {
                    if (h.getLong("areaId") == areaId && lives(h, me)) {
                        JSONArray c = h.getJSONArray("customerIds");
                        for (int i = 0; i < c.length(); i++) {
                            ids.add(c.getLong(i));
                        }
                    }
                }
                ids.remove(me);
                JSONArray out = new JSONArray();
                for (long id : ids) {
                    out.put(persons.get(id));
                }
                Https.reply(ex, 200, "成功", out);
                return;
            }
            case "third/saveFaceInfo":
            case "third/updateFaceInfo": {
                JSONObject p = member(f, me);
                byte[] image = files.get("upFile");
                boolean add = op.equals("third/saveFaceInfo");
                if (p == null) {
                    Https.reply(ex, 403, "无权操作该人员", null);
                } else if (image == null || image.length == 0) {
                    Https.reply(ex, 400, "缺少人脸照片", null);
                } else if (add == !p.optString("pic").isEmpty()) {
                    Https.reply(ex, 409, add ? "人脸已存在" : "人脸不存在", null);
                } else {
                    String pic = "/cmiot/face/" + p.getLong("id") + "-" + (++faceSeq) + ".jpg";
                    faceImages.remove(p.optString("pic"));
                    faceImages.put(pic, image);
                    p.put("pic", pic);
                    Https.reply(ex, 200, "保存成功", new JSONObject().put("pic", pic));
                }
                return;
            }
            case "third/deleteFaceInfo": {
                JSONObject p = member(f, me);
                if (p == null) {
                    Https.reply(ex, 403, "无权操作该人员", null);
                } else if (p.optString("pic").isEmpty()) {
                    Https.reply(ex, 409, "人脸不存在", null);
                } else {
                    faceImages.remove(p.getString("pic"));
                    p.put("pic", "");
                    Https.reply(ex, 200, "删除成功", null);
                }
                return;
            }
            case "third/findCenterListThird": {
                long areaId = areaOf(f, me);
                if (areaId < 0) {
                    Https.reply(ex, 403, "无该社区权限", null);
                    return;
                }
                JSONArray out = new JSONArray();
                for (JSONObject c : centers) {
                    if (c.getLong("areaId") == areaId && c.optBoolean("online")) {
                        out.put(new JSONObject().put("id", c.getLong("id")).put("userName", c.getString("userName"))
                                .put("tcaccount", c.getString("tcaccount")));
                    }
                }
                Https.reply(ex, 200, "成功", out);
                return;
            }
            default:
                Https.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private boolean lives(JSONObject house, long customerId) throws Exception {
        JSONArray c = house.getJSONArray("customerIds");
        for (int i = 0; i < c.length(); i++) {
            if (c.getLong(i) == customerId) {
                return true;
            }
        }
        return false;
    }

    private Set<Long> myAreas(long customerId) throws Exception {
        Set<Long> out = new LinkedHashSet<>();
        for (JSONObject h : houses) {
            if (lives(h, customerId)) {
                out.add(h.getLong("areaId"));
            }
        }
        return out;
    }

    /** The form's areaId when the user has a house there and projectId matches; else -1. */
    private long areaOf(Map<String, String> f, long me) throws Exception {
        long areaId = Long.parseLong(f.get("areaId"));
        JSONObject area = areas.get(areaId);
        if (area == null || !myAreas(me).contains(areaId)
                || !area.getString("projectId").equals(f.get("projectId"))) {
            return -1;
        }
        return areaId;
    }

    /** The form's customerId when it is the user or shares a house with the user. */
    private JSONObject member(Map<String, String> f, long me) throws Exception {
        long id = Long.parseLong(f.get("customerId"));
        for (JSONObject h : houses) {
            if (lives(h, me) && lives(h, id)) {
                return persons.get(id);
            }
        }
        return null;
    }

    private void serveFace(HttpExchange ex) throws IOException {
        byte[] image;
        synchronized (this) {
            image = faceImages.get(ex.getRequestURI().getPath().replace("/cmiotUat/", "/cmiot/"));
        }
        if (image == null) {
            Https.send(ex, 404, "text/plain", new byte[0]);
        } else {
            Https.send(ex, 200, "image/jpeg", image);
        }
    }
}
