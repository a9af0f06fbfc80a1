/*
 * Holds the reply to adding or editing a co-resident. It carries the record id, which the activity
 * copies back onto its bean, and details of the stored face picture.
 */
package com.norbelia.zx_info.entry.response;

public class AddInmateResponseDTO {

    private String conhabitId;
    private String pictureId;
    private int pictureNum;
    /**
     * When a face URL was sent, the activity treats false here as a failed picture score and keeps
     * the screen open for a new capture.
     */
    private boolean pictureType;
    private String pictureUrl;

    public String getConhabitId() {
        return conhabitId;
    }

    public void setConhabitId(String conhabitId) {
        this.conhabitId = conhabitId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public int getPictureNum() {
        return pictureNum;
    }

    public void setPictureNum(int pictureNum) {
        this.pictureNum = pictureNum;
    }

    public boolean isPictureType() {
        return pictureType;
    }

    public void setPictureType(boolean pictureType) {
        this.pictureType = pictureType;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
