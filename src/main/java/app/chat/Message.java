/*
 * Plain mutable holder for one chat message, filled and read only through its setters and getters;
 * nothing here validates or parses the values. Strings start as null and the two ints as 0 until
 * set.
 */
package app.chat;

/**
 * A chat message: the payload (data) with its id, sender, receiver, frame type and platform.
 */
public class Message {

    public static final int PLATFORM_ANDROID = 1;

    private String messageId;
    private int messageType;
    private String senderUserId;
    private String receiverUserId;
    /**
     * Holds 0 until setPlatform is called; PLATFORM_ANDROID is the only platform value declared in
     * this class.
     */
    private int platform;
    /**
     * The payload stays an opaque string here.
     */
    private String data;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
