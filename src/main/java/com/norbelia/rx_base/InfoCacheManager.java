/*
 * Holds a process-wide isUseCamera flag, false until set, in a singleton created by the holder
 * class when getInstance is first called.
 */
package com.norbelia.rx_base;

public class InfoCacheManager {
    private boolean isUseCamera = false;

    public static class UserInfoHolder {
        private final static InfoCacheManager instance = new InfoCacheManager();
    }

    public static InfoCacheManager getInstance() {
        return UserInfoHolder.instance;
    }

    public boolean isUseCamera() {
        return isUseCamera;
    }

    public void setUseCamera(boolean useCamera) {
        isUseCamera = useCamera;
    }

}
