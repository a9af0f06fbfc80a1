/*
 * Empty-by-default callbacks for connection up, each received text message, and connection loss.
 */
package app.net;

public abstract class ConnectionListener {
    protected void onConnected(){}
    protected void onMessage(String msg){}
    protected void onDisconnected(){}
}
