/*
 * Converts a CallRecord to and from the JSON text carried as a chat message payload, so both ends
 * of a call exchange the same signal shape. toJson writes the call fields, the sender as "from",
 * the receiver as "to", and four view settings from the session under "callParam". fromJson reads
 * them back from the receiver's side, so the sender's "to" becomes the local party and "from" the
 * remote one. Both methods swallow every exception: toJson then returns an empty string and
 * fromJson returns null, which callers check.
 */
package com.obbefen.iot.access.call;

import org.json.JSONObject;

public class CallJsonCodec {

    public static String toJson(CallRecord call) {
        // Stays empty if any step throws, for example when the call has no local or remote party
        // or no session, since dereferencing null throws inside the try.
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("callId", call.getCallId());
            object.put("callType", call.getMediaType());
            object.put("command", call.getCommand());
            object.put("time", call.getTime());
            object.put("roomId", call.getRoomId());

            JSONObject from = new JSONObject();
            from.put("userId", call.getLocalUser().getUserId());
            from.put("displayName", call.getLocalUser().getUserName());
            from.put("type", call.getLocalUser().getType());
            object.put("from", from);

            JSONObject to = new JSONObject();
            to.put("userId", call.getRemoteUser().getUserId());
            to.put("displayName", call.getRemoteUser().getUserName());
            to.put("type", call.getRemoteUser().getType());
            object.put("to", to);

            JSONObject callParam = new JSONObject();
            CallParam remoteParam = call.getSession();
            callParam.put("videoResolutionMode", remoteParam.getVideoResolutionMode());
            callParam.put("remoteViewRotation", remoteParam.getRemoteViewRotation());
            callParam.put("remoteViewFillMode", remoteParam.getRemoteViewFillMode());
            // The boolean travels as 1 or 0, and fromJson turns only 1 back into true.
            callParam.put("videoEncoderMirror", remoteParam.isVideoEncoderMirror() ? 1 : 0);
            object.put("callParam", callParam);

            json = object.toString();
        } catch (Exception ignored) {
        }
        return json;
    }

    public static CallRecord fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // getString, getInt and getLong throw when the key is missing or not convertible,
            // which lands in the catch and yields null. optInt returns 0 instead, so a message
            // without "callType" still parses with media type 0.
            String callId = object.getString("callId");
            int callType = object.optInt("callType");
            int command = object.getInt("command");
            long time = object.getLong("time");
            int roomId = object.getInt("roomId");

            CallRecord.CallParty localUser = null;
            CallRecord.CallParty remoteUser = null;

            // A missing "to", "from" or "callParam" object leaves the matching field null rather
            // than failing the parse.
            JSONObject to = object.optJSONObject("to");
            if (to != null) {
                localUser = new CallRecord.CallParty();
                localUser.setUserId(to.getString("userId"));
                localUser.setUserName(to.getString("displayName"));
                localUser.setType(to.optInt("type"));
            }
            JSONObject from = object.optJSONObject("from");
            if (from != null) {
                remoteUser = new CallRecord.CallParty();
                remoteUser.setUserId(from.getString("userId"));
                remoteUser.setUserName(from.getString("displayName"));
                remoteUser.setType(from.optInt("type"));
            }

            CallParam remoteParam = null;
            JSONObject callParam = object.optJSONObject("callParam");
            if (callParam != null) {
                remoteParam = new CallParam();
                remoteParam.setVideoResolutionMode(callParam.optInt("videoResolutionMode"));
                remoteParam.setRemoteViewRotation(callParam.optInt("remoteViewRotation"));
                remoteParam.setRemoteViewFillMode(callParam.optInt("remoteViewFillMode"));
                remoteParam.setVideoEncoderMirror(callParam.optInt("videoEncoderMirror") == 1);
            }

            CallRecord call = new CallRecord();
            call.setCallId(callId);
            call.setMediaType(callType);
            call.setCommand(command);
            call.setTime(time);
            call.setRoomId(roomId);
            call.setLocalUser(localUser);
            call.setRemoteUser(remoteUser);
            call.setSession(remoteParam);
            return call;
        } catch (Exception ignored) {

        }
        return null;
    }
}
