/*
 * Reports whether sendMessage handed the frame to the socket.
 */
package app.chat;

public interface SendCallback {

    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
