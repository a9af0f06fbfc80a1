/*
 * Read-only row of the registration history: when the visitor registered, the reason code, the
 * visitor's name and phone, who received them, and the room visited.
 */
package com.norbelia.register.entry.response;

/**
 * One registered visitor; visitRoomName reads "community-house".
 */
public class VisitorRegistorHistoryResponseList {
    /**
     * The time is kept as the raw string received; this class parses nothing.
     */
    private String registTime;
    /**
     * A numeric reason code, not a label; mapping it to text is up to the caller.
     */
    private int reason;
    private String visitorName;
    private String phone;
    private String receptionistName;
    private String visitRoomName;

    public String getRegistTime() {
        return registTime;
    }

    public int getReason() {
        return reason;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public String getPhone() {
        return phone;
    }

    public String getReceptionistName() {
        return receptionistName;
    }

    public String getVisitRoomName() {
        return visitRoomName;
    }
}
