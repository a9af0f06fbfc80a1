/*
 * Reports the outcome of the HTTP calls bindPushInfo, goOnline and goOffline.
 */
package app.chat;

public interface ResultCallback2 {

    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
