/*
 * Query for one page of review records, filtered by project, order type, visit status, phone,
 * visitor name, time range and visit reason.
 */
package com.norbelia.register.entry.request;

/**
 * 审核记录列表查询; fields left null are no filter.
 */
public class VisitorCheckRequest {
    private String projectId;
    private String orderType;
    private String visitStatus;
    /**
     * pageNo and pageSize are primitive ints, so they cannot be left null like the string filters
     * and read 0 when never set.
     */
    private int pageNo;
    private int pageSize;
    private String phone;
    private String visitorName;
    /**
     * The time bounds are plain strings; no order or format between start and end is checked.
     */
    private String startTime;
    private String endTime;
    /**
     * Boxed Integer rather than int: only this way can the reason filter stay null and so mean
     * "all reasons", since an int would default to 0.
     */
    private Integer visitReason;

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setVisitReason(Integer visitReason) {
        this.visitReason = visitReason;
    }
}
