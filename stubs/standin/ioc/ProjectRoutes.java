// Stand-in for the IOC gateway's project service: the project list of hik.ebg.cq.sunacproject.api.ProjectApi.
package standin.ioc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Data: {@code "projects": [{id, projectId, name, regionType, path, namePath}]}. Also holds the reply
 * wrapper of the module APIs, {@code {"code":"200","msg":..,"data":..}}, used by the other module routes.
 */
public class ProjectRoutes {

    public static void install(IocGateway gw) {
        gw.route("GET", "/project/v1/queryAccountProjects", (req, store) -> ok(array(store.all("projects"))));
    }

    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.addProperty("msg", "success");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : IocGateway.GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "400");
        o.addProperty("msg", msg);
        return o;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** One page (pageNo from 1) of {@code list}, with pageNo, pageSize, total and totalPage. */
    static JsonObject page(List<JsonObject> list, int pageNo, int pageSize) {
        pageNo = Math.max(pageNo, 1);
        pageSize = pageSize <= 0 ? 20 : pageSize;
        JsonObject p = new JsonObject();
        p.addProperty("pageNo", pageNo);
        p.addProperty("pageSize", pageSize);
        p.addProperty("total", list.size());
        p.addProperty("totalPage", (list.size() + pageSize - 1) / pageSize);
        int from = Math.min((pageNo - 1) * pageSize, list.size());
        p.add("list", array(list.subList(from, Math.min(from + pageSize, list.size()))));
        return p;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
