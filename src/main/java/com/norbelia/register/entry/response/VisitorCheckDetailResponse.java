/*
 * Read-only view of one review record's detail: the project, the plan window, the reason, the
 * room, the host, status and refuse data, the visitor's identity and photo, and the vehicle
 * plates.
 */
package com.norbelia.register.entry.response;

/**
 * Detail of one review record. Times are yyyy-MM-dd HH:mm:ss; visitStatus 0 pending, 1 and 4
 * passed, 2 cancelled, 3 refused.
 */
public class VisitorCheckDetailResponse {
    private String id;
    private String projectName;
    private String planStartTime;
    private String planEndTime;
    /**
     * visitReason, rejectReasonType, visitNum and certificationType are primitive ints, so a field
     * missing from the reply reads 0 and not null.
     */
    private int visitReason;
    private String desc;
    private String roomName;
    private String authName;
    /**
     * visitStatus is a String even though its codes are digits, so it must be compared as text,
     * for example "3".equals(getVisitStatus()) for refused.
     */
    private String visitStatus;
    /**
     * Refuse data: a type code plus free text; both are meaningful only when the status is
     * refused.
     */
    private int rejectReasonType;
    private String rejectReason;
    private String updateTime;
    private String visitorName;
    private int visitNum;
    private String phone;
    private int certificationType;
    private String certificationNo;
    private String picUrl;
    /**
     * Plates arrive as a single string; this class does not split them.
     */
    private String plates;

    public String getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }

    public int getVisitReason() {
        return visitReason;
    }

    public String getDesc() {
        return desc;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getAuthName() {
        return authName;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    public int getRejectReasonType() {
        return rejectReasonType;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public String getPhone() {
        return phone;
    }

    public int getCertificationType() {
        return certificationType;
    }

    public String getCertificationNo() {
        return certificationNo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPlates() {
        return plates;
    }
}
