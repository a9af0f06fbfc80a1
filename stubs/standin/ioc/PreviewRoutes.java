// Stand-in for the IOC gateway's surveillance service (Group HIK-SURVEILLANCE) behind
// hik.ebg.livepreview.api.PreviewApi: cameras, regions, favourites, recent views, recordings, stream
// addresses, picture upload and work orders; plus the stream addresses it hands out.
package standin.ioc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static standin.ioc.ProjectRoutes.array;
import static standin.ioc.ProjectRoutes.num;
import static standin.ioc.ProjectRoutes.ok;
import static standin.ioc.ProjectRoutes.str;

/**
 * Data: {@code "cameras": [{pkId, name, productKey, deviceName, projectId, spaceId, spaceName, pictureURL,
 * isOnline}]}, {@code "cameraRegions": [{projectId, spaceId, spaceName}]}, {@code "publicSpaces": [{spaceId, spaceName}]},
 * {@code "cameraRecords": [{productKey, deviceName, beginTime, endTime}]} (epoch ms). Kept: "cameraCollects", "cameraBrowses",
 * "pictures" (the upload's bytes as base64 in data, served at its cameraPictureUrl), "videoOrders".
 */
public class PreviewRoutes {
    static final String DEVICE_OFFLINE = "400822026";
    static final String PLAYBACK_DEVICE_MISSING = "400820000";

    public static void install(IocGateway gw) {
        gw.route("POST", "/api/v1/mobile/camera/page", (req, store) -> {
            JsonObject in = req.json();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.all("cameras")) {
                if (matches(c, in, "projectId") && matches(c, in, "spaceId") && matches(c, in, "deviceName")
                        && matches(c, in, "productKey") && contains(str(c, "name"), str(in, "cameraName"))
                        && (str(in, "isOnline") == null || str(in, "isOnline").equals(online(c) ? "true" : "false"))
                        && (!"1".equals(str(in, "isCollect")) || collected(store, c))) {
                    list.add(withCollect(store, c));
                }
            }
            return ok(page(list, num(str(in, "pageNo"), 1), num(str(in, "pageSize"), 20)));
        });
        gw.route("POST", "/api/v1/mobile/region/page", (req, store) -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : store.where("cameraRegions", "projectId", req.param("projectId"))) {
                out.add(region(r, 2));
            }
            return ok(out);
        });
        gw.route("GET", "/api/v1/mobile/pubUtil", (req, store) -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : store.all("publicSpaces")) {
                out.add(region(r, 1));
            }
            return ok(out);
        });
        gw.route("POST", "/api/v1/video/camera/previewUrl", (req, store) -> {
            JsonObject c = camera(store, req.param("productKey"), req.param("deviceName"));
            if (c == null) return error("400", "监控点不存在");
            if (!online(c)) return error(DEVICE_OFFLINE, "设备不在线");
            JsonObject data = new JsonObject();
            data.addProperty("url", host(req) + "media/live/" + str(c, "productKey") + "/" + str(c, "deviceName") + ".m3u8");
            return ok(data);
        });
        gw.route("POST", "/api/v1/video/camera/recordTimeList", (req, store) -> {
            JsonObject c = camera(store, req.param("productKey"), req.param("deviceName"));
            if (c == null) return error(PLAYBACK_DEVICE_MISSING, "设备不存在");
            long from = millis(req.param("beginTime"));
            long to = millis(req.param("endTime"));
            JsonArray list = new JsonArray();
            for (JsonObject r : records(store, c)) {
                long begin = r.get("beginTime").getAsLong();
                long end = r.get("endTime").getAsLong();
                if (end > from && begin < to) {
                    JsonObject t = new JsonObject();
                    t.addProperty("beginTime", Math.max(begin, from));
                    t.addProperty("endTime", Math.min(end, to));
                    list.add(t);
                }
            }
            JsonObject data = new JsonObject();
            data.add("recordList", list);
            return ok(data);
        });
        gw.route("POST", "/api/v1/video/camera/playbackUrl", (req, store) -> {
            JsonObject c = camera(store, req.param("productKey"), req.param("deviceName"));
            if (c == null) return error(PLAYBACK_DEVICE_MISSING, "设备不存在");
            if (!online(c)) return error(DEVICE_OFFLINE, "设备不在线");
            long begin = millis(req.param("beginTime"));
            if (recordAt(store, c, begin) == null) return error("400", "该时间段无录像");
            JsonObject data = new JsonObject();
            data.addProperty("url", host(req) + "media/vod/" + str(c, "productKey") + "/" + str(c, "deviceName") + "/" + begin);
            return ok(data);
        });
        gw.route("GET", "/media/live/{pk}/{file}", (req, store) -> {
            JsonObject c = camera(store, req.param("pk"), req.param("file").replaceAll("\\.m3u8$", ""));
            return c != null && online(c) ? "#EXTM3U" : new IocGateway.Reply(404, null);
        });
        gw.route("GET", "/media/vod/{pk}/{dn}/{begin}", (req, store) -> {
            JsonObject c = camera(store, req.param("pk"), req.param("dn"));
            return c != null && recordAt(store, c, parseLong(req.param("begin"))) != null ? "#EXTM3U" : new IocGateway.Reply(404, null);
        });
        gw.route("POST", "/api/v1/mobile/camera/createBrowse", (req, store) -> {
            JsonObject c = camera(store, req.param("productKey"), req.param("deviceName"));
            if (c == null) return error("400", "监控点不存在");
            store.delete("cameraBrowses", "pkId", str(c, "pkId"));
            JsonObject b = new JsonObject();
            b.addProperty("pkId", str(c, "pkId"));
            b.addProperty("accountId", req.param("accountId"));
            b.addProperty("time", System.currentTimeMillis());
            store.insert("cameraBrowses", b);
            return ok(withCollect(store, c));
        });
        gw.route("POST", "/api/v1/mobile/camera/recentBrowse", (req, store) -> {
            JsonObject in = req.json();
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> browses = store.all("cameraBrowses");
            for (int i = browses.size() - 1; i >= 0; i--) {
                JsonObject c = store.first("cameras", "pkId", str(browses.get(i), "pkId"));
                if (c != null && matches(c, in, "projectId") && contains(str(c, "name"), str(in, "cameraName"))) {
                    list.add(withCollect(store, c));
                }
            }
            return ok(page(list, num(str(in, "pageNo"), 1), num(str(in, "pageSize"), 20)));
        });
        gw.route("POST", "/api/v1/mobile/camera/collect", (req, store) -> {
            JsonElement items = req.json().get("list");
            if (items == null || !items.isJsonArray()) return error("400", "缺少参数: list");
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject c = camera(store, str(item, "productKey"), str(item, "deviceName"));
                if (c == null) return error("400", "监控点不存在");
                store.delete("cameraCollects", "pkId", str(c, "pkId"));
                if ("1".equals(str(item, "oprate"))) {
                    JsonObject k = new JsonObject();
                    k.addProperty("pkId", str(c, "pkId"));
                    k.addProperty("productKey", str(c, "productKey"));
                    k.addProperty("deviceName", str(c, "deviceName"));
                    k.addProperty("oprate", "1");
                    store.insert("cameraCollects", k);
                }
            }
            return ok(items);
        });
        gw.route("GET", "/api/v1/mobile/collect/get", (req, store) -> ok(array(store.all("cameraCollects"))));
        gw.route("POST", "/api/v1/reference/picture/upload/data", (req, store) -> {
            String base64 = req.param("picBase64");
            if (base64 == null || base64.isEmpty()) return error("400", "图片为空");
            return ok(savePicture(req, store, Base64.getMimeDecoder().decode(base64)));
        });
        gw.route("POST", "/api/v1/reference/picture/upload", (req, store) -> {
            if (req.files.isEmpty()) return error("400", "图片为空");
            return ok(savePicture(req, store, req.files.values().iterator().next()));
        });
        gw.route("GET", "/media/picture/{file}", (req, store) -> {
            JsonObject p = store.first("pictures", "cameraPictureId", req.param("file").replaceAll("\\.jpg$", ""));
            return p == null ? new IocGateway.Reply(404, null) : Base64.getDecoder().decode(str(p, "data"));
        });
        gw.route("POST", "/api/v1/video/camera/genOrder", (req, store) -> {
            JsonObject in = req.json();
            for (String k : new String[]{"projectId", "cameraPk", "cameraDn", "orderRemark", "picId"}) {
                if (str(in, k) == null || str(in, k).isEmpty()) return error("400", "缺少参数: " + k);
            }
            if (store.first("pictures", "cameraPictureId", str(in, "picId")) == null) return error("400", "图片不存在");
            JsonObject order = in.deepCopy();
            order.remove("picBase64");
            order.addProperty("orderId", String.valueOf(store.all("videoOrders").size() + 1));
            order.addProperty("createTime", System.currentTimeMillis());
            store.insert("videoOrders", order);
            return ok(order.get("orderId"));
        });
    }

    static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** e.g. {@code http://127.0.0.1:41234/}, from the Host the request was sent to. */
    static String host(IocGateway.Request req) {
        return "http://" + req.header("host") + "/";
    }

    static JsonObject savePicture(IocGateway.Request req, IocStore store, byte[] bytes) {
        String id = String.valueOf(store.all("pictures").size() + 1);
        JsonObject p = new JsonObject();
        p.addProperty("cameraPictureId", id);
        p.addProperty("cameraPictureUrl", host(req) + "media/picture/" + id + ".jpg");
        p.addProperty("size", bytes.length);
        JsonObject kept = p.deepCopy();
        kept.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        store.insert("pictures", kept);
        return p;
    }

    static JsonObject camera(IocStore store, String productKey, String deviceName) {
        for (JsonObject c : store.where("cameras", "productKey", productKey)) {
            if (String.valueOf(deviceName).equals(str(c, "deviceName"))) return c;
        }
        return null;
    }

    private static boolean online(JsonObject c) {
        return !"false".equals(str(c, "isOnline"));
    }

    private static boolean collected(IocStore store, JsonObject c) {
        return store.first("cameraCollects", "pkId", str(c, "pkId")) != null;
    }

    private static JsonObject withCollect(IocStore store, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("isCollect", collected(store, c) ? "1" : "0");
        return o;
    }

    private static boolean matches(JsonObject o, JsonObject filter, String field) {
        String want = str(filter, field);
        return want == null || want.isEmpty() || want.equals(str(o, field));
    }

    private static boolean contains(String value, String key) {
        return key == null || key.isEmpty() || (value != null && value.contains(key));
    }

    private static JsonObject region(JsonObject r, int type) {
        JsonObject o = new JsonObject();
        o.add("spaceId", r.get("spaceId"));
        o.add("spaceName", r.get("spaceName"));
        o.addProperty("type", type);
        return o;
    }

    private static List<JsonObject> records(IocStore store, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.where("cameraRecords", "productKey", str(c, "productKey"))) {
            if (str(c, "deviceName").equals(str(r, "deviceName"))) out.add(r);
        }
        return out;
    }

    private static JsonObject recordAt(IocStore store, JsonObject c, long t) {
        for (JsonObject r : records(store, c)) {
            if (t >= r.get("beginTime").getAsLong() && t < r.get("endTime").getAsLong()) return r;
        }
        return null;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /** One page with the field names of CameraInfoResponseDTO (pageNum, pageSize, total, list). */
    private static JsonObject page(List<JsonObject> list, int pageNo, int pageSize) {
        JsonObject p = ProjectRoutes.page(list, pageNo, pageSize);
        p.add("pageNum", p.get("pageNo"));
        return p;
    }
}
