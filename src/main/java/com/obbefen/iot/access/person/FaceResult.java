/*
 * Result message holding a face image path, which the upload screen reads once a face upload
 * succeeds.
 */
package com.obbefen.iot.access.person;

import com.obbefen.iot.access.BaseMsg;

public class FaceResult extends BaseMsg {

    private String facePath;

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }
}
