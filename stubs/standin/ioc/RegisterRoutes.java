// Stand-in for the IOC gateway's visitor service behind com.norbelia.register.api.RegisterApi:
// registration, its history, and the review records made from it.
package standin.ioc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static standin.ioc.ProjectRoutes.fail;
import static standin.ioc.ProjectRoutes.num;
import static standin.ioc.ProjectRoutes.ok;
import static standin.ioc.ProjectRoutes.page;
import static standin.ioc.ProjectRoutes.str;

/**
 * Data: values {@code "visitReasons"} and {@code "rejectReasons"} (objects of code to label),
 * collections {@code "visitors"} (one per registration, also its review record: visitStatus 0 pending,
 * 1 passed, 3 refused), {@code "msgSettings": [{projectId, mark}]}; names come from "persons",
 * "projects" and "nodes".
 */
public class RegisterRoutes {

    public static void install(IocGateway gw) {
        gw.route("POST", "/visitor/v1/visitor/reg", (req, store) -> {
            JsonObject in = req.json();
            for (String k : new String[]{"visitorName", "phone", "projectId", "personId"}) {
                if (str(in, k) == null || str(in, k).isEmpty()) return fail("缺少参数: " + k);
            }
            JsonObject host = store.first("persons", "personId", str(in, "personId"));
            if (host == null) return fail("被访人不存在");
            JsonObject v = new JsonObject();
            for (String k : new String[]{"accountId", "projectId", "personId", "roomId", "visitorName", "phone"}) {
                v.add(k, in.get(k));
            }
            Date now = new Date();
            v.addProperty("id", String.valueOf(store.all("visitors").size() + 1));
            v.addProperty("reason", num(str(in, "reason"), 0));
            v.addProperty("visitReason", num(str(in, "reason"), 0));
            v.addProperty("registTime", time(now));
            v.addProperty("planStartTime", time(now));
            v.addProperty("planEndTime", time(new Date(now.getTime() + 24L * 3600 * 1000)));
            v.addProperty("updateTime", time(now));
            v.add("receptionistName", host.get("personName"));
            v.add("visitRoomName", host.get("orgOrSpaceName"));
            v.addProperty("visitStatus", "0");
            v.addProperty("orderType", "0");
            v.addProperty("visitNum", 1);
            store.insert("visitors", v);
            return ok(v.get("id"));
        });
        gw.route("POST", "/visitor/v1/pageRegVisitors", (req, store) -> {
            String project = req.param("projectId");
            String date = req.param("searchDate");
            String key = req.param("searchKey");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : newestFirst(store.all("visitors"))) {
                if (project != null && !project.isEmpty() && !project.equals(str(v, "projectId"))) continue;
                if (date != null && !sameDay(str(v, "registTime"), date)) continue;
                if (key != null && !key.isEmpty() && !str(v, "visitorName").contains(key) && !str(v, "phone").contains(key)) continue;
                list.add(v);
            }
            return ok(page(list, num(req.param("pageNo"), 1), num(req.param("pageSize"), 20)));
        });
        gw.route("GET", "/api/v1/visitor/record/getVisitReason", (req, store) -> ok(reasons(store, "visitReasons")));
        gw.route("GET", "/api/v1/visitor/record/getVisitRejectReason", (req, store) -> ok(reasons(store, "rejectReasons")));
        gw.route("POST", "/api/v1/visitor/record/queryVisitorRecord", (req, store) -> {
            JsonObject in = req.json();
            JsonObject names = reasons(store, "visitReasons");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : newestFirst(store.all("visitors"))) {
                if (!matches(v, in, "projectId") || !matches(v, in, "orderType") || !matches(v, in, "visitStatus")
                        || !matches(v, in, "visitReason")) continue;
                if (str(in, "phone") != null && !str(v, "phone").contains(str(in, "phone"))) continue;
                if (str(in, "visitorName") != null && !str(v, "visitorName").contains(str(in, "visitorName"))) continue;
                if (str(in, "startTime") != null && str(v, "planEndTime").compareTo(str(in, "startTime")) < 0) continue;
                if (str(in, "endTime") != null && str(v, "planStartTime").compareTo(str(in, "endTime")) > 0) continue;
                JsonObject row = v.deepCopy();
                row.add("visitReasonName", names.get(str(v, "visitReason")));
                list.add(row);
            }
            return ok(page(list, num(str(in, "pageNo"), 1), num(str(in, "pageSize"), 20)));
        });
        gw.route("GET", "/api/v1/visitor/record/getVisitorRecordDetail", (req, store) -> {
            JsonObject v = store.first("visitors", "id", req.param("id"));
            if (v == null) return fail("记录不存在");
            JsonObject d = v.deepCopy();
            JsonObject project = store.first("projects", "projectId", str(v, "projectId"));
            d.add("projectName", project == null ? null : project.get("name"));
            d.add("roomName", v.get("visitRoomName"));
            d.add("authName", v.get("receptionistName"));
            return ok(d);
        });
        gw.route("POST", "/api/v1/visitor/record/visitorRecordVerify", (req, store) -> {
            JsonElement list = req.json().get("list");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return fail("缺少审核记录");
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                JsonObject v = store.first("visitors", "id", str(r, "orderId"));
                if (v == null) return fail("记录不存在");
                if (!"0".equals(str(v, "visitStatus"))) return fail("该记录已审核");
                if ("1".equals(str(r, "operate"))) {
                    v.addProperty("visitStatus", "1");
                } else if ("2".equals(str(r, "operate"))) {
                    v.addProperty("visitStatus", "3");
                    v.addProperty("rejectReasonType", num(str(r, "type"), 0));
                    v.add("rejectReason", r.get("reason"));
                } else {
                    return fail("未知操作: " + str(r, "operate"));
                }
                if (str(r, "planStartTime") != null) v.addProperty("planStartTime", planTime(str(r, "planStartTime")));
                if (str(r, "planEndTime") != null) v.addProperty("planEndTime", planTime(str(r, "planEndTime")));
                v.addProperty("updateTime", time(new Date()));
            }
            return ok(null);
        });
        gw.route("GET", "/api/v1/visitor/record/getOpenOrCloseMsgStatus", (req, store) -> {
            JsonObject s = store.first("msgSettings", "projectId", req.param("projectId"));
            // a project never set keeps the platform default, reminders on
            return ok(s == null ? "1" : str(s, "mark"));
        });
        gw.route("GET", "/api/v1/visitor/record/openOrCloseMsg", (req, store) -> {
            String mark = req.param("mark");
            if (!"0".equals(mark) && !"1".equals(mark)) return fail("mark 只能为 0 或 1");
            JsonObject s = store.first("msgSettings", "projectId", req.param("projectId"));
            if (s == null) {
                s = new JsonObject();
                s.addProperty("projectId", req.param("projectId"));
                store.all("msgSettings").add(s);
            }
            s.addProperty("mark", mark);
            return ok(mark);
        });
    }

    private static JsonObject reasons(IocStore store, String key) {
        JsonElement e = store.value(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static boolean matches(JsonObject record, JsonObject filter, String field) {
        String want = str(filter, field);
        return want == null || want.equals(str(record, field));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort((a, b) -> {
            int byTime = str(b, "registTime").compareTo(str(a, "registTime"));
            return byTime != 0 ? byTime : num(str(b, "id"), 0) - num(str(a, "id"), 0);
        });
        return out;
    }

    /** {@code date} as the app sends it, yyyy/M/d, against a stored yyyy-MM-dd HH:mm:ss. */
    private static boolean sameDay(String stored, String date) {
        String[] p = date.split("/");
        return p.length == 3 && stored != null && stored.startsWith(String.format(Locale.ROOT, "%04d-%02d-%02d",
                num(p[0], 0), num(p[1], 0), num(p[2], 0)));
    }

    /** A changed visit time as the app sends it, yyyy/M/d H:mm, in the stored form. */
    private static String planTime(String sent) throws java.text.ParseException {
        return time(new SimpleDateFormat("yyyy/M/d H:mm", Locale.ROOT).parse(sent));
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(d);
    }
}
