// Stand-in for the IOC gateway's picture patrol service (Group HIK-SURVEILLANCE) behind
// hik.ebg.livepreview.imagepratrol.ImagePatrolApi: patrol reports, their paths and images, and the
// results saved for each image.
package standin.ioc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static standin.ioc.PreviewRoutes.error;
import static standin.ioc.ProjectRoutes.num;
import static standin.ioc.ProjectRoutes.ok;
import static standin.ioc.ProjectRoutes.page;
import static standin.ioc.ProjectRoutes.str;

/**
 * Data: {@code "patrolReports": [{reportId, reportName, projectId, patrolTime, personNames, patrolType,
 * patrolMethod}]}, {@code "patrolPaths": [{reportId, pathName, projectIds: [..]}]}, {@code "patrolRecords":
 * [{recordId, reportId, projectId, cameraName, capId, capUrl, referencePicUrl, pk, dn, patrolStatus}]}
 * (patrolStatus 1 waiting, 2 normal, 3 abnormal, 4 capture failed). A report's handle status (1 not
 * handled, 2 in progress, 3 handled) and all counts follow from its records; names of projects and
 * handlers come from "projects" and "persons".
 */
public class ImagePatrolRoutes {

    public static void install(IocGateway gw) {
        gw.route("POST", "/pps/patrolReport/page", (req, store) -> {
            JsonObject in = req.json();
            JsonElement projects = in.get("projectId");
            int status = num(str(in, "handleStatus"), 0);
            int type = num(str(in, "patrolType"), 0);
            String name = str(in, "reportName");
            String start = date(str(in, "startDate"));
            String end = date(str(in, "endDate"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : store.all("patrolReports")) {
                String day = date(str(r, "patrolTime"));
                if ((projects == null || !projects.isJsonArray() || projects.getAsJsonArray().contains(r.get("projectId")))
                        && (status <= 0 || handleStatus(store, r) == status)
                        && (type <= 0 || type == num(str(r, "patrolType"), 0))
                        && (name == null || name.isEmpty() || String.valueOf(str(r, "reportName")).contains(name))
                        && (start == null || (day != null && day.compareTo(start) >= 0))
                        && (end == null || (day != null && day.compareTo(end) <= 0))) {
                    list.add(withCounts(store, r));
                }
            }
            return ok(page(list, num(str(in, "pageNo"), 1), num(str(in, "pageSize"), 20)));
        });
        gw.route("GET", "/pps/patrolReport/detail", (req, store) -> {
            JsonObject r = store.first("patrolReports", "reportId", req.param("reportId"));
            return r == null ? error("400", "巡查报告不存在") : ok(withCounts(store, r));
        });
        gw.route("GET", "/pps/patrolReport/getPath", (req, store) -> {
            String reportId = req.param("reportId");
            JsonArray out = new JsonArray();
            for (JsonObject p : store.where("patrolPaths", "reportId", reportId)) {
                JsonArray details = new JsonArray();
                for (JsonElement projectId : p.getAsJsonArray("projectIds")) {
                    JsonObject d = counts(records(store, reportId, projectId.getAsString(), 0));
                    d.add("projectId", projectId);
                    JsonObject project = store.first("projects", "projectId", projectId.getAsString());
                    d.addProperty("projectName", project == null ? projectId.getAsString() : str(project, "name"));
                    details.add(d);
                }
                JsonObject line = new JsonObject();
                line.add("pathName", p.get("pathName"));
                line.add("patrolReportPathDetail", details);
                out.add(line);
            }
            return ok(out);
        });
        gw.route("POST", "/pps/patrolReport/detail/pageImage", (req, store) -> {
            JsonObject in = req.json();
            List<JsonObject> list = records(store, str(in, "reportId"), str(in, "projectId"), num(str(in, "handleStatus"), 0));
            return ok(page(list, num(str(in, "pageNo"), 1), num(str(in, "pageSize"), 20)));
        });
        gw.route("GET", "/pps/patrolReport/queryPatrolResult", (req, store) -> {
            JsonObject rec = store.first("patrolRecords", "recordId", req.param("recordId"));
            if (rec == null) return error("400", "巡查记录不存在");
            List<JsonObject> all = records(store, str(rec, "reportId"), str(rec, "projectId"), 0);
            int i = all.indexOf(rec);
            JsonObject out = rec.deepCopy();
            out.addProperty("cursorNum", i + 1);
            out.addProperty("recordTotal", all.size());
            out.addProperty("beforeRecordId", i > 0 ? str(all.get(i - 1), "recordId") : null);
            out.addProperty("afterRecordId", i + 1 < all.size() ? str(all.get(i + 1), "recordId") : null);
            JsonObject report = store.first("patrolReports", "reportId", str(rec, "reportId"));
            out.addProperty("patrolName", report == null ? null : str(report, "reportName"));
            if (!out.has("items")) out.add("items", new JsonObject());
            return ok(out);
        });
        gw.route("POST", "/pps/patrolReport/saveResult", (req, store) -> {
            JsonObject in = req.json();
            JsonObject rec = store.first("patrolRecords", "recordId", str(in, "recordId"));
            if (rec == null) return error("400", "巡查记录不存在");
            int status = num(str(in, "patrolStatus"), 0);
            if (status != 2 && status != 3) return error("400", "巡查结果无效");
            if (status == 3 && (str(in, "remark") == null || str(in, "remark").isEmpty())) return error("400", "请输入巡查意见");
            String capId = str(in, "capId");
            if (capId != null && !capId.isEmpty()) {
                JsonObject pic = store.first("pictures", "cameraPictureId", capId);
                if (pic == null) return error("400", "图片不存在");
                rec.addProperty("capId", capId);
                rec.add("capUrl", pic.get("cameraPictureUrl"));
            }
            JsonObject person = store.first("persons", "personId", str(in, "personId"));
            JsonObject items = new JsonObject();
            items.addProperty("status", status);
            items.addProperty("remark", str(in, "remark"));
            items.addProperty("handlerName", person == null ? str(in, "personId") : str(person, "personName"));
            items.addProperty("handleTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            rec.add("items", items);
            rec.addProperty("patrolStatus", status);
            return ok(rec.get("recordId"));
        });
    }

    /** The records of a report (one project, or all when projectId is null); status 0 keeps every status. */
    private static List<JsonObject> records(IocStore store, String reportId, String projectId, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.where("patrolRecords", "reportId", reportId)) {
            if ((projectId == null || projectId.isEmpty() || projectId.equals(str(r, "projectId")))
                    && (status <= 0 || status == num(str(r, "patrolStatus"), 0))) {
                out.add(r);
            }
        }
        return out;
    }

    private static JsonObject counts(List<JsonObject> records) {
        int wait = 0, normal = 0, abnormal = 0;
        for (JsonObject r : records) {
            int s = num(str(r, "patrolStatus"), 0);
            if (s == 1 || s == 4) wait++;
            else if (s == 2) normal++;
            else if (s == 3) abnormal++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("patrolCount", records.size());
        o.addProperty("patrolWaitCount", wait);
        o.addProperty("normalNum", normal);
        o.addProperty("abnormalNum", abnormal);
        return o;
    }

    private static int handleStatus(IocStore store, JsonObject report) {
        JsonObject c = counts(records(store, str(report, "reportId"), null, 0));
        int total = c.get("patrolCount").getAsInt();
        int wait = c.get("patrolWaitCount").getAsInt();
        return wait == total ? 1 : wait == 0 ? 3 : 2;
    }

    private static JsonObject withCounts(IocStore store, JsonObject report) {
        JsonObject o = report.deepCopy();
        for (java.util.Map.Entry<String, JsonElement> e : counts(records(store, str(report, "reportId"), null, 0)).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        int status = handleStatus(store, report);
        o.addProperty("handleStatus", status);
        o.addProperty("patrolStatus", status);
        return o;
    }

    /** "yyyy-MM-dd" of a "yyyy/M/d" or "yyyy-MM-dd HH:mm:ss" text, or null. */
    private static String date(String s) {
        String[] p = s == null ? new String[0] : s.trim().split("[^0-9]+");
        if (p.length < 3) return null;
        return String.format(Locale.CHINA, "%04d-%02d-%02d", num(p[0], 0), num(p[1], 0), num(p[2], 0));
    }
}
