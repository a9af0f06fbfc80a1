/*
 * Filters and paging for a list of patrol reports across one or more projects, by status, patrol
 * type, person, report name and date range.
 */
package hik.ebg.livepreview.imagepratrol.data;

import java.util.List;

/**
 * Body of pps/patrolReport/page; dates are "yyyy/MM/dd", null for an open end.
 */
public class PatrolListRequest {
    /**
     * A list, unlike the single projectId of ImageListRequest, so several projects are queried in
     * one call.
     */
    private List<String> projectId;
    /**
     * handleStatus and patrolType are ints, so unset ones read as 0.
     */
    private int handleStatus;
    private int patrolType;
    private String personId;
    private String reportName;
    /**
     * Slashes, not the dashes TimeUtils produces, so its output needs reformatting before use
     * here.
     */
    private String startDate;
    private String endDate;
    /**
     * Unset paging fields read as 0.
     */
    private int pageNo;
    private int pageSize;

    public List<String> getProjectId() {
        return projectId;
    }

    public void setProjectId(List<String> projectId) {
        this.projectId = projectId;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
    }

    public int getPatrolType() {
        return patrolType;
    }

    public void setPatrolType(int patrolType) {
        this.patrolType = patrolType;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
