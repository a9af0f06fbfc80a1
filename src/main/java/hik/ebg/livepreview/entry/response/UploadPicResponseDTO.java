/*
 * Holds the two strings that a camera picture upload returns, the picture's URL and its id, as a
 * plain serializable bean with a getter and setter for each and no checks on either value.
 */
package hik.ebg.livepreview.entry.response;

import java.io.Serializable;

public class UploadPicResponseDTO implements Serializable {
    private String cameraPictureUrl;
    private String cameraPictureId;

    public String getCameraPictureUrl() {
        return cameraPictureUrl;
    }

    public void setCameraPictureUrl(String cameraPictureUrl) {
        this.cameraPictureUrl = cameraPictureUrl;
    }

    public String getCameraPictureId() {
        return cameraPictureId;
    }

    public void setCameraPictureId(String cameraPictureId) {
        this.cameraPictureId = cameraPictureId;
    }
}
