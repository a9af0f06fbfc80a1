// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (host engine, not served).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
