/*
 * Paged camera query scoped to one project and, optionally, a camera name; unlike
 * CameraInfoRequestDTO it carries no space, device, product, online or collected filters.
 */
package hik.ebg.livepreview.entry.request;

public class RecentBrowseCameraRequestDTO {
    private String projectId;
    private String cameraName;
    /**
     * Unset ints read as 0, so set both paging fields.
     */
    private int pageNo;
    private int pageSize;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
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
