/*
 * Base for incoming-message callbacks; onMessage may receive null when a frame fails to parse.
 */
package app.chat;

public abstract class MessageListener {
    protected void onMessage(Message message){}
}
