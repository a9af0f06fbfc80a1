/*
 * Asks for one page of the captured images of a single patrol report within a project, optionally
 * filtered by patrol status.
 */
package hik.ebg.livepreview.imagepratrol.data;

/**
 * Body of pps/patrolReport/detail/pageImage; handleStatus 0 is all, otherwise the patrol status (1 wait, 2 normal, 3 abnormal).
 */
public class ImageListRequest {
    /**
     * Same name and type as the reportId of a PatrolListResponse.ListBean.
     */
    private String reportId;
    private String projectId;
    /**
     * An int, so leaving it unset yields 0, the all filter; 3 keeps only abnormal images.
     */
    private int handleStatus;
    /**
     * Unset paging fields also read as 0.
     */
    private int pageNo;
    private int pageSize;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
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
