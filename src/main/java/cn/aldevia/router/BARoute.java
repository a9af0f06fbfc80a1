/*
 * Immutable route value; the root is derived once in the constructor.
 */
package cn.aldevia.router;

import java.util.Map;

/**
 * 一次路由：路径、路由root(第一段)和参数
 */
public class BARoute {
    private final String path;
    private final String routeRoot;
    private final Map<String, Object> args;

    public BARoute(String path, Map<String, Object> args) {
        this.path = path;
        this.args = args;
        // Leading slashes are stripped and the first segment kept: "/face_manager/hdj/face-entry"
        // gives face_manager, "abc" gives abc, and null or "/" gives an empty root.
        String p = path == null ? "" : path.replaceFirst("^/+", "");
        int end = p.indexOf('/');
        this.routeRoot = end < 0 ? p : p.substring(0, end);
    }

    public String getPath() {
        return path;
    }

    public String getRouteRoot() {
        return routeRoot;
    }

    public Map<String, Object> getArgs() {
        return args;
    }
}
