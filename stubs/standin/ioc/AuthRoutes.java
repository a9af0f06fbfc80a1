// Stand-in for the IOC gateway's person-authorisation service behind com.norbelia.zx_info.api.AuthApi:
// person details with their access rights, saving those rights, faces and cohabitants.
package standin.ioc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.ioc.ProjectRoutes.fail;
import static standin.ioc.ProjectRoutes.ok;
import static standin.ioc.ProjectRoutes.str;

/**
 * Data: {@code "persons"} (see NodeRoutes; here also name fields, sex, relationship, staffType, faceId,
 * and the saved rights authRegionIds, authResList, sceneIdList), {@code "regions": [{regionId, parentId,
 * projectId, name, type, path}]}, {@code "scenes": [{uuid, projectId, sceneName, sceneType, spaceTree}]},
 * {@code "conhabits"} (cohabitants as the app's InmateBean, keyed by conhabitId).
 */
public class AuthRoutes {

    public static void install(IocGateway gw) {
        gw.route("POST", "/person/v1/zhenxin/fetchPersonDetail", (req, store) -> {
            JsonObject p = store.first("persons", "personId", req.param("personId"));
            if (p == null) return fail("人员不存在");
            JsonObject d = new JsonObject();
            d.add("name", p.get("personName"));
            for (String k : new String[]{"sex", "phone", "relationship", "staffType", "userType", "faceId"}) {
                if (p.has(k)) d.add(k, p.get(k));
            }
            if (p.has("faceUrl")) d.addProperty("faceUrl", FaceRoutes.faceUrl(req, store, p)); // as the face route hands it
            JsonArray tree = new JsonArray();
            for (JsonObject r : store.where("regions", "projectId", str(p, "projectId"))) {
                JsonObject node = r.deepCopy();
                node.addProperty("hasChecked", has(p, "authRegionIds", str(r, "regionId")));
                tree.add(node);
            }
            d.add("authTree", tree);
            JsonArray scenes = new JsonArray();
            for (JsonObject s : store.where("scenes", "projectId", str(p, "projectId"))) {
                JsonObject scene = s.deepCopy();
                scene.addProperty("checked", has(p, "sceneIdList", str(s, "uuid")) ? 1 : 0);
                scenes.add(scene);
            }
            if (scenes.size() > 0) d.add("authSceneDtos", scenes);
            JsonObject types = new JsonObject();
            for (int code = 1; code <= 9; code++) {
                types.addProperty(String.valueOf(code), has(p, "authResList", String.valueOf(code)) ? 1 : 0);
            }
            d.add("authTypeMap", types);
            return ok(d);
        });
        gw.route("POST", "/person/v1/zhenxin/savePersonAuth", (req, store) -> {
            JsonObject p = store.first("persons", "personId", req.param("personId"));
            if (p == null) return fail("人员不存在");
            JsonObject in = req.json();
            for (String k : new String[]{"authRegionIds", "authResList", "sceneIdList"}) {
                p.add(k, in.has(k) && in.get(k).isJsonArray() ? in.get(k) : new JsonArray());
            }
            return ok(null);
        });
        gw.route("GET", "/face/v1/zhenxin/gatherPjtStaffOrLiver", (req, store) -> {
            JsonObject p = store.first("persons", "personId", req.param("personId"));
            if (p == null) return fail("人员不存在");
            if (req.param("faceUrl") == null || req.param("faceUrl").isEmpty()) return fail("缺少人脸照片");
            p.addProperty("faceUrl", req.param("faceUrl"));
            p.addProperty("faceId", req.param("faceId"));
            return ok(faceResult(null, req.param("faceUrl"), req.param("faceId")));
        });
        gw.route("GET", "/face/v1/zhenxin/queryCurrentLiverConhabits", (req, store) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : store.where("conhabits", "relatedPersonId", req.param("personId"))) {
                if (same(c, "roomId", req.param("roomId")) && same(c, "projectId", req.param("projectId"))) out.add(c);
            }
            return ok(ProjectRoutes.array(out));
        });
        gw.route("POST", "/face/v1/zhenxin/addConhabit", (req, store) -> {
            JsonObject in = req.json();
            if (str(in, "name") == null || str(in, "name").isEmpty()) return fail("请输入姓名");
            if (str(in, "relatedPersonId") == null) return fail("缺少入住关联人员");
            JsonObject c = str(in, "conhabitId") == null ? null : store.first("conhabits", "conhabitId", str(in, "conhabitId"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("conhabitId", "c" + (store.all("conhabits").size() + 1) + "-" + System.nanoTime());
                store.all("conhabits").add(c);
            }
            for (java.util.Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (!e.getKey().equals("conhabitId")) c.add(e.getKey(), e.getValue());
            }
            return ok(faceResult(str(c, "conhabitId"), str(c, "faceUrl"), str(c, "facePicId")));
        });
        gw.route("GET", "/face/v1/zhenxin/deleteConhabit", (req, store) -> {
            JsonObject c = store.first("conhabits", "conhabitId", req.param("conhabitId"));
            if (c == null || !same(c, "roomId", req.param("roomId"))) return fail("同住人不存在");
            store.delete("conhabits", "conhabitId", req.param("conhabitId"));
            return ok(null);
        });
    }

    /** The face check result: a face photo on file passes. */
    private static JsonObject faceResult(String conhabitId, String faceUrl, String pictureId) {
        JsonObject r = new JsonObject();
        r.addProperty("conhabitId", conhabitId);
        r.addProperty("pictureUrl", faceUrl);
        r.addProperty("pictureId", pictureId);
        r.addProperty("pictureType", faceUrl != null && !faceUrl.isEmpty());
        r.addProperty("pictureNum", faceUrl != null && !faceUrl.isEmpty() ? 1 : 0);
        return r;
    }

    private static boolean has(JsonObject o, String arrayField, String value) {
        JsonElement a = o.get(arrayField);
        if (a == null || !a.isJsonArray() || value == null) return false;
        for (JsonElement e : a.getAsJsonArray()) if (value.equals(e.getAsString())) return true;
        return false;
    }

    /** A request value left out matches anything. */
    private static boolean same(JsonObject o, String field, String value) {
        return value == null || value.equals(str(o, field));
    }
}
