// Stand-in for the XLink application/gateway sign-in of the IOC platform: the login sync, token
// refresh and project-to-space lookup that cn.aldevia.xlholder.XLHolderApiMCAdapter calls.
package standin.ioc;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Data: {@code "users": [{user_name, login_info, user_id, member_id, corp_id, role_type}]},
 * {@code "spaces": [{project_id, space_id}]}; issued tokens go to {@code "tokens"}.
 */
public class XLinkRoutes {
    static final long EXPIRE_IN = 7200;

    public static void install(IocGateway gw) {
        gw.route("POST", "/v2/xlink/user/sync", (req, store) -> {
            JsonObject user = store.first("users", "user_name", req.param("user_name"));
            if (user == null || !user.get("login_info").getAsString().equals(req.param("login_info"))) {
                return new IocGateway.Reply(403, IocGateway.error(4001007, "登录信息无效"));
            }
            JsonObject reply = issue(store, user);
            for (String k : new String[]{"member_id", "corp_id", "user_id", "role_type"}) {
                if (user.has(k)) reply.addProperty(k, user.get(k).getAsString());
            }
            return reply;
        });
        gw.route("POST", "/v2/xlink/token/refresh", (req, store) -> {
            JsonObject token = store.first("tokens", "refresh_token", req.param("refresh_token"));
            if (token == null) return new IocGateway.Reply(403, IocGateway.error(4031022, "refresh token invalid"));
            store.delete("tokens", "refresh_token", req.param("refresh_token"));
            return issue(store, store.first("users", "user_name", token.get("user_name").getAsString()));
        });
        gw.route("GET", "/v2/space/project/{project_id}", (req, store) -> {
            if (member(req, store) == null) return new IocGateway.Reply(401, IocGateway.error(4031021, "token invalid"));
            JsonObject space = store.first("spaces", "project_id", req.param("project_id"));
            if (space == null) return new IocGateway.Reply(404, IocGateway.error(4041011, "项目未关联空间"));
            JsonObject reply = new JsonObject();
            reply.addProperty("space_id", space.get("space_id").getAsString());
            return reply;
        });
    }

    /** The user whose unexpired access token is in the request's Access-Token header, or null. */
    public static JsonObject member(IocGateway.Request req, IocStore store) {
        String header = req.header("Access-Token");
        JsonObject token = header == null ? null : store.first("tokens", "access_token", header);
        if (token == null || token.get("expire_at").getAsLong() < System.currentTimeMillis()) return null;
        return store.first("users", "user_name", token.get("user_name").getAsString());
    }

    private static JsonObject issue(IocStore store, JsonObject user) {
        JsonObject token = new JsonObject();
        token.addProperty("user_name", user.get("user_name").getAsString());
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("expire_at", System.currentTimeMillis() + EXPIRE_IN * 1000);
        store.insert("tokens", token);
        JsonObject reply = new JsonObject();
        reply.add("access_token", token.get("access_token"));
        reply.add("refresh_token", token.get("refresh_token"));
        reply.addProperty("expire_in", String.valueOf(EXPIRE_IN));
        return reply;
    }
}
