/*
 * Holds the app id and the logged-in user's id, display name and signature for CallManager2. login
 * sets the id and signature, setDisplayName sets the name, and invite reads the id and name for
 * the caller party.
 */
package com.obbefen.iot.access.call;

public class SdkConfig {
    private int appId;
    private String userId;
    private String displayName;
    private String userSig;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
