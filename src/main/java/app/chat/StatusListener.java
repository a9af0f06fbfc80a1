/*
 * Base for login and error callbacks; both methods do nothing unless overridden.
 */
package app.chat;

public abstract class StatusListener {

    public void onLoggedIn() {}

    public void onError(int errorCode, String errorMessage) {}
}
