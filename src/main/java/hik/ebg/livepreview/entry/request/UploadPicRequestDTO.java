/*
 * Snapshot image as Base64 text, the input of VideoPresenter.uploadPic.
 */
package hik.ebg.livepreview.entry.request;

public class UploadPicRequestDTO {
    private String picBase64;

    public String getPicBase64() {
        return picBase64;
    }

    public void setPicBase64(String picBase64) {
        this.picBase64 = picBase64;
    }

}
