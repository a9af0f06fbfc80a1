package com.calnonia.face.bean;

/**
 * A face picture on the server: its URL and picture id.
 */
public class FaceScaleRes {
    private String faceUrl;
    private String facePicId;

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getFacePicId() {
        return facePicId;
    }
}
