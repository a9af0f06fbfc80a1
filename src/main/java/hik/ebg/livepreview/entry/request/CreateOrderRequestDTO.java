/*
 * Work order raised from a video patrol: where it is (project, space), which camera (cameraDn with
 * cameraPk), what kind (orderType), a remark, and the snapshot behind it;
 * VideoPresenter.requestCreateOrder hands it to the repository as it is.
 */
package hik.ebg.livepreview.entry.request;

public class CreateOrderRequestDTO {
    private String projectId;
    private String spaceId;
    private String cameraDn;
    private String cameraPk;
    /**
     * Holds the type of the ModalBean picked from VideoPresenter.obtainModalBeanList, one of 1 to
     * 4; an int left unset reads as 0.
     */
    private int orderType;
    private String orderRemark;
    /**
     * Snapshot fields; picBase64 carries the image as Base64 text, the same form
     * UploadPicRequestDTO uses.
     */
    private String picId;
    private String picUrl;
    private String picBase64;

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

    public String getCameraDn() {
        return cameraDn;
    }

    public void setCameraDn(String cameraDn) {
        this.cameraDn = cameraDn;
    }

    public String getCameraPk() {
        return cameraPk;
    }

    public void setCameraPk(String cameraPk) {
        this.cameraPk = cameraPk;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicBase64() {
        return picBase64;
    }

    public void setPicBase64(String picBase64) {
        this.picBase64 = picBase64;
    }

}
