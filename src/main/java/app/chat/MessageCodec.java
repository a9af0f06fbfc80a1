/*
 * Converts between JSON frames on the chat socket and the Message and Status objects. Every frame
 * carries an integer type, which getType reads first so ChatManager2 can pick a parser. The
 * builders throw IllegalArgumentException on any failure, which their callers catch. The parsers
 * swallow errors and return a default Status or a null Message.
 */
package app.chat;

import org.json.JSONObject;

class MessageCodec {

    static final int LOGIN = 1;
    static final int MESSAGE = 2;
    static final int STATUS = 3;

    /**
     * Returns 0, which matches no frame type, for invalid JSON or a missing or non-integer type
     * field.
     */
    public static int getType(String json) {
        int type = 0;

        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.getInt("type");
        } catch (Exception ex) {

        }

        return type;
    }

    public static String buildLoginRequest(String loginId) {
        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", LOGIN);
            // fromUserId is sent as a JSON number, so loginId must parse as a long; "12" becomes
            // 12.
            jsonObject.put("fromUserId", Long.parseLong(loginId));
            json = jsonObject.toString();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

        return json;
    }

    /**
     * The setters run only after all three fields are read. A frame missing any of them therefore
     * yields a Status with code 0, which handleMessage ignores.
     */
    public static Status parseStatus(String json) {
        Status status = new Status();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject statusJsonObject = jsonObject.getJSONObject("status");
            int code = statusJsonObject.getInt("code");
            String desc = statusJsonObject.getString("desc");
            boolean success = statusJsonObject.getBoolean("success");

            status.setCode(code);
            status.setDesc(desc);
            status.setSuccess(success);
        } catch (Exception ex) {
        }

        return status;
    }

    public static String buildSendRequest(Message message, OfflineMessage offlineMessage) {
        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", MESSAGE);
            jsonObject.put("fromUserId", Long.parseLong(message.getSenderUserId()));
            jsonObject.put("toUserId", Long.parseLong(message.getReceiverUserId()));
            jsonObject.put("message", message.getData());
            jsonObject.put("messageId", message.getMessageId());
            // With no offline message the value is null, and JSONObject.put with null removes the
            // key, so the field is left out of the frame.
            jsonObject.put("offlineMessage", offlineMessage != null ? offlineMessage.toMessage().toString() : null);

            json = jsonObject.toString();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

        return json;
    }

    /**
     * Returns null if type, fromUserId, toUserId or message is missing; messageId alone is
     * optional and becomes "" when absent. getString coerces numeric ids, so an id sent as 12
     * arrives as "12".
     */
    public static Message parseMessage(String json) {
        Message message = null;

        try {
            JSONObject jsonObject = new JSONObject(json);

            String messageId = jsonObject.optString("messageId");
            int messageType = jsonObject.getInt("type");
            String senderUserId = jsonObject.getString("fromUserId");
            String receiverUserId = jsonObject.getString("toUserId");
            String data = jsonObject.getString("message");

            message = new Message();
            message.setMessageId(messageId);
            message.setMessageType(messageType);
            message.setSenderUserId(senderUserId);
            message.setReceiverUserId(receiverUserId);
            message.setData(data);

        } catch (Exception ex) {
        }

        return message;
    }
}
