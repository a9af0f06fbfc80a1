/*
 * Mutable bean for one call's signalling data, with the two CallParty sides and the caller's
 * CallParam session as object fields. clone gives a copy whose parties and session are the same
 * instances as the original's, so editing a party through the copy also changes the original.
 * toString prints the main fields but leaves out time and session.
 */
package com.obbefen.iot.access.call;

/**
 * One call as carried in the signalling: ids, media type (1 audio, 2 video), command, the two
 * parties seen from this side, the caller's call parameters, and this side's role (1 caller,
 * 2 callee).
 */
public class CallRecord implements Cloneable {

    /**
     * Busy and Declined name why a call did not connect; the record itself has no field that
     * stores such a reason.
     */
    public enum CallReason {
        Busy,
        Declined
    }

    private String callId;
    private int mediaType;
    private int command;
    private long time;
    private int roomId;
    private int role;
    private CallParty localUser;
    private CallParty remoteUser;
    private CallParam session;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public CallParty getLocalUser() {
        return localUser;
    }

    public void setLocalUser(CallParty localUser) {
        this.localUser = localUser;
    }

    public CallParty getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(CallParty remoteUser) {
        this.remoteUser = remoteUser;
    }

    public CallParam getSession() {
        return session;
    }

    public void setSession(CallParam session) {
        this.session = session;
    }

    /**
     * A shallow copy: parties and parameters are shared with the original.
     */
    @Override
    public CallRecord clone() {
        // Object.clone copies every field as is, so the int and long fields become independent in
        // the copy while the String and object fields stay shared references.
        try {
            return (CallRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable; wrapping it in
            // AssertionError keeps the checked exception out of clone's signature.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "CallRecord{callId=" + callId + ", mediaType=" + mediaType + ", command=" + command
                + ", roomId=" + roomId + ", role=" + role + ", local=" + localUser
                + ", remote=" + remoteUser + "}";
    }

    /**
     * One side of a call: user id (the TX identifier), display name and party type (1 resident
     * app, 2 door panel, 3 property centre).
     */
    public static class CallParty {
        private String userId;
        private String userName;
        private int type;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Returns userName unchanged; VideoCallActivity shows this value as the contact name.
         */
        public String getDisplayName() {
            return userName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Joins the fields with slashes, e.g. id u1, name Home and type 1 give u1/Home/1; a
            // null field prints as the text null.
            return userId + "/" + userName + "/" + type;
        }
    }
}
