// Stand-in for Flutter's DartExecutor (host engine, not served). It is the binary messenger of its
// engine; in place of the absent Dart side, send() hands a method call from the host launcher to
// the handler registered for a channel name, the way Flutter delivers it on the main thread.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private static final Map<String, MethodChannel.MethodCallHandler> LIVE = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (LIVE) {
            if (handler == null) {
                MethodChannel.MethodCallHandler old = handlers.remove(channel);
                if (old != null && LIVE.get(channel) == old) {
                    LIVE.remove(channel);
                }
            } else {
                handlers.put(channel, handler);
                LIVE.put(channel, handler);
            }
        }
    }

    /** Drops this engine's handlers, as a destroyed engine no longer answers. */
    public void detach() {
        synchronized (LIVE) {
            for (Map.Entry<String, MethodChannel.MethodCallHandler> e : handlers.entrySet()) {
                if (LIVE.get(e.getKey()) == e.getValue()) {
                    LIVE.remove(e.getKey());
                }
            }
            handlers.clear();
        }
    }

    /**
     * Delivers a call to the newest live handler of the channel. Returns false when no handler is
     * registered (the call is then unanswered, as in Flutter). A handler that throws is answered
     * with error("error", message, null), as Flutter's MethodChannel does.
     */
    public static boolean send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (LIVE) {
            handler = LIVE.get(channel);
        }
        if (handler == null) {
            return false;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
        return true;
    }
}
