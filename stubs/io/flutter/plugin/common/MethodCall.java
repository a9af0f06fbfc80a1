// Stand-in for Flutter's io.flutter.plugin.common.MethodCall (host engine, not served).
package io.flutter.plugin.common;

/**
 * Lacks Flutter's argument(key) and hasArgument(key) lookups.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }
}
