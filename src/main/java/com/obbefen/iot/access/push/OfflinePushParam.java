package com.obbefen.iot.access.push;

/**
 * 离线推送配置: whether the JPush regId is bound instead of the vendor push token.
 */
public class OfflinePushParam {

    private boolean mJGPushEnabled = false;

    public boolean ismJGPushEnabled() {
        return mJGPushEnabled;
    }

    public void setmJGPushEnabled(boolean JGPushEnabled) {
        mJGPushEnabled = JGPushEnabled;
    }
}
