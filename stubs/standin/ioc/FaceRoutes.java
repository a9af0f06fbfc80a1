// Stand-in for the IOC gateway's face service behind com.calnonia.face.api.FaceApiSerivice: face
// pictures uploaded and served, read back per account or person, and deleted.
package standin.ioc;

import com.google.gson.JsonObject;

import java.util.Base64;

import static standin.ioc.ProjectRoutes.fail;
import static standin.ioc.ProjectRoutes.ok;
import static standin.ioc.ProjectRoutes.str;

/**
 * Data: {@code "persons"} (personId, faceUrl, faceId; an account's own face is the person whose
 * personId is the account id), {@code "facePictures"} (pictureId, projectId, personId, size, data as
 * base64 of the uploaded JPEG or PNG).
 */
public class FaceRoutes {

    public static void install(IocGateway gw) {
        gw.route("GET", "/face/v1/zhenxin/fetchFace", (req, store) -> faceOf(req, store, req.param("accountId")));
        gw.route("GET", "/face/v1/fetchFace", (req, store) -> faceOf(req, store, req.param("accountId")));
        gw.route("GET", "/face/v1/zhenxin/fetchOtherFace", (req, store) -> faceOf(req, store, req.param("personId")));
        gw.route("GET", "/face/v1/picture/{file}", (req, store) -> {
            JsonObject pic = store.first("facePictures", "pictureId", req.param("file").replaceAll("\\.jpg$", ""));
            return pic == null ? new IocGateway.Reply(404, null) : Base64.getDecoder().decode(str(pic, "data"));
        });
        gw.route("POST", "/face/v1/deleteFacePicture", (req, store) -> {
            JsonObject p = store.first("persons", "personId", req.param("personId"));
            if (p == null || str(p, "faceUrl") == null || str(p, "faceUrl").isEmpty()) return fail("人脸不存在");
            JsonObject res = face(str(p, "faceUrl"), str(p, "faceId"));
            p.remove("faceUrl");
            p.remove("faceId");
            return ok(res);
        });
        gw.route("POST", "/face/v1/uploadFacePicture", (req, store) -> {
            byte[] data = req.files.get("file");
            if (data == null || data.length == 0) return fail("缺少人脸照片");
            if (!isImage(data)) return fail("照片格式不正确");
            String pictureId = "FP" + (store.all("facePictures").size() + 1);
            String url = "http://" + req.header("host") + "/face/v1/picture/" + pictureId + ".jpg";
            JsonObject pic = new JsonObject();
            pic.addProperty("pictureId", pictureId);
            pic.addProperty("projectId", req.param("projectId"));
            pic.addProperty("personId", req.param("personId"));
            pic.addProperty("size", data.length);
            pic.addProperty("data", Base64.getEncoder().encodeToString(data));
            store.all("facePictures").add(pic);
            String personId = req.param("personId");
            if (personId != null && !personId.isEmpty()) {
                JsonObject p = store.first("persons", "personId", personId);
                if (p == null) {
                    p = new JsonObject();
                    p.addProperty("personId", personId);
                    store.all("persons").add(p);
                }
                p.addProperty("faceUrl", url);
                p.addProperty("faceId", pictureId);
            }
            return ok(face(url, pictureId));
        });
    }

    private static JsonObject faceOf(IocGateway.Request req, IocStore store, String personId) {
        if (personId == null || personId.isEmpty()) return fail("缺少人员");
        JsonObject p = store.first("persons", "personId", personId);
        String url = p == null ? null : faceUrl(req, store, p);
        return ok(url == null ? "" : url);
    }

    /** the person's faceUrl; a picture held here is handed out at this gateway's address (a data file can't know its port) */
    static String faceUrl(IocGateway.Request req, IocStore store, JsonObject p) {
        String url = str(p, "faceUrl");
        if (url != null && store.first("facePictures", "pictureId", str(p, "faceId")) != null) {
            url = "http://" + req.header("host") + "/face/v1/picture/" + str(p, "faceId") + ".jpg";
        }
        return url;
    }

    private static JsonObject face(String url, String pictureId) {
        JsonObject o = new JsonObject();
        o.addProperty("faceUrl", url);
        o.addProperty("facePicId", pictureId);
        return o;
    }

    private static boolean isImage(byte[] d) {
        boolean jpeg = d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8;
        boolean png = d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
        return jpeg || png;
    }
}
