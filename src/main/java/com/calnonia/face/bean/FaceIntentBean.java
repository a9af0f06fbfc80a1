package com.calnonia.face.bean;

import java.io.Serializable;

/**
 * What the face pages carry between them: whose face (account or person), the project, how the
 * face is looked up (gatherType) and whether an upload only returns the picture (onlyUplaod).
 */
public class FaceIntentBean implements Serializable {
    private String accountId;
    private String projectId;
    private boolean onlyUplaod;
    private String faceUrl;
    private int gatherType;
    private String personId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isOnlyUplaod() {
        return onlyUplaod;
    }

    public void setOnlyUplaod(boolean onlyUplaod) {
        this.onlyUplaod = onlyUplaod;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public int getGatherType() {
        return gatherType;
    }

    public void setGatherType(int gatherType) {
        this.gatherType = gatherType;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
