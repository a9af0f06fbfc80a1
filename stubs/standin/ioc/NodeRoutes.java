// Stand-in for the IOC gateway's org/space tree and person services behind com.norbelia.sunacnode.api.NodeApi.
package standin.ioc;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.ioc.ProjectRoutes.ok;
import static standin.ioc.ProjectRoutes.str;

/**
 * Data: {@code "nodes": [{id, parentId, name, projectId, regionType, regionId, turn, tree}]} (children
 * of a node or project id; {@code tree} 1 owner/space tree, 2 staff/org tree, absent in both) and
 * {@code "persons": [{personId, personName, phone, roomId, projectId, orgId, orgOrSpaceName, userType
 * (1 owner, 2 tenant), category (1 resident, 2 staff), faceUrl, ...}]}.
 */
public class NodeRoutes {

    public static void install(IocGateway gw) {
        gw.route("POST", "/org/v1/queryOrgWithRegion", (req, store) -> {
            String tree = req.param("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : store.where("nodes", "parentId", req.param("currentId"))) {
                if (!n.has("tree") || str(n, "tree").equals(tree)) out.add(n);
            }
            return ok(ProjectRoutes.array(out));
        });
        gw.route("GET", "/person/v1/zhenxin/fetchPersonInfo", (req, store) ->
                ok(ProjectRoutes.array(nodes(store.where("persons", "roomId", req.param("roomId"))))));
        gw.route("GET", "/auth/v1/listAllHouseLiverInfos", (req, store) -> {
            List<JsonObject> owners = new ArrayList<>();
            List<JsonObject> tenants = new ArrayList<>();
            for (JsonObject p : store.where("persons", "roomId", req.param("roomId"))) {
                if (req.param("projectId") != null && !req.param("projectId").equals(str(p, "projectId"))) continue;
                List<JsonObject> group = "2".equals(str(p, "userType")) ? tenants : owners;
                group.add(p);
            }
            JsonObject data = new JsonObject();
            data.add("owners", ProjectRoutes.array(nodes(owners)));
            data.add("tenants", ProjectRoutes.array(nodes(tenants)));
            return ok(data);
        });
        gw.route("GET", "/person/v1/zhenxin/searchByNameOrPhone", (req, store) -> {
            String key = req.param("param") == null ? "" : req.param("param");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : store.all("persons")) {
                boolean inProject = req.param("projectId") == null || req.param("projectId").equals(str(p, "projectId"));
                boolean ofType = !"1".equals(req.param("type")) && !"2".equals(req.param("type"))
                        || req.param("type").equals(str(p, "category"));
                if (inProject && ofType && (contains(p, "personName", key) || contains(p, "phone", key)
                        || contains(p, "orgOrSpaceName", key))) {
                    found.add(p);
                }
            }
            return ok(ProjectRoutes.page(nodes(found), ProjectRoutes.num(req.param("pageNo"), 1),
                    ProjectRoutes.num(req.param("pageSize"), 20)));
        });
        gw.route("POST", "/visitor/staff/v1/queryVisitStaffProject", (req, store) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : store.all("projects")) {
                JsonObject n = new JsonObject();
                n.add("id", p.get("projectId"));
                n.add("projectId", p.get("projectId"));
                n.add("name", p.get("name"));
                n.addProperty("ifProject", 1);
                list.add(n);
            }
            return ok(ProjectRoutes.page(list, 1, Math.max(list.size(), 1)));
        });
    }

    /** The tree rows of persons: who they are, where, and whether a face is on file. */
    static List<JsonObject> nodes(List<JsonObject> persons) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : persons) {
            JsonObject n = new JsonObject();
            for (String k : new String[]{"personId", "personName", "roomId", "projectId", "orgId", "orgOrSpaceName"}) {
                if (p.has(k)) n.add(k, p.get(k));
            }
            String face = str(p, "faceUrl");
            n.addProperty("hasFace", face == null || face.isEmpty() ? 0 : 1);
            out.add(n);
        }
        return out;
    }

    private static boolean contains(JsonObject o, String field, String key) {
        String v = str(o, field);
        return v != null && v.contains(key);
    }
}
