/*
 * Query for one page of cameras in a project, narrowed by space, camera or device name, product
 * key, online state and collected mark; each setter only stores its value, so the caller fills
 * just the filters it needs.
 */
package hik.ebg.livepreview.entry.request;

/**
 * Body of api/v1/mobile/camera/page. isOnline is "true"/"false", isCollect "1"; null fields do not filter.
 */
public class CameraInfoRequestDTO {
    private String projectId;
    private String spaceId;
    private String cameraName;
    private String deviceName;
    private String productKey;
    /**
     * Text rather than boolean so it can stay null; a primitive boolean always holds a value and
     * so could never leave this filter out.
     */
    private String isOnline;
    private String isCollect;
    /**
     * Primitive ints read as 0 when never set, so set both paging fields before sending.
     */
    private int pageNo;
    private int pageSize;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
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
