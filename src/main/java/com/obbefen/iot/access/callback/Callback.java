package com.obbefen.iot.access.callback;

/**
 * Result of an IOTManager request: onSuccess with the result, or onError with an ErrorCode value
 * (or the server's code) and a message.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
