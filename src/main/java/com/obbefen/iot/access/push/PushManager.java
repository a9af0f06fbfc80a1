/*
 * Lazily created singleton that collects push registration state (a push token, a JG registration
 * id, a push param and a channel) and binds it to the chat service once enough is present. The
 * enabled flag, token and reg id setters each call applyPushConfig. That method quietly returns
 * until the param is set, push is enabled and the chosen id is non-empty. setPushParam and
 * setPushChannel do not bind on their own, so they need to come before the setter that completes
 * the set.
 */
package com.obbefen.iot.access.push;

import app.chat.ChatManager2;
import app.chat.PushInfo;
import app.chat.ResultCallback2;
import app.chat.util.RomUtils;

import android.text.TextUtils;

import com.obbefen.iot.access.common.Logger;

public class PushManager {

    public static final String TAG = "a";

    private volatile String pushToken;
    private volatile OfflinePushParam pushParam;
    private volatile String jgPushRegId;

    // 是否打开IM推送，默认关
    private volatile boolean offlinePushEnabled = false;
    private volatile String pushChannel = "";

    private static volatile PushManager instance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        // Double-checked locking: because the instance field is volatile, the unlocked first read
        // sees a fully built object.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void setPushChannel(String pushChannel) {
        this.pushChannel = pushChannel;
    }

    public void setOfflinePushEnabled(boolean offlinePushEnabled) {
        this.offlinePushEnabled = offlinePushEnabled;
        applyPushConfig();
    }

    private void applyPushConfig() {
        // Locking on this makes binds from concurrent setters run one at a time.
        synchronized (this) {
            if (pushParam == null) {
                return;
            }
            // 推送关闭则无需执行推送配置
            if (!offlinePushEnabled) {
                return;
            }
            // JG推送的regId与推送token二选一
            String pushToken;
            // When JG push is enabled only the reg id is used, otherwise only the token, so a
            // token set under JG mode never binds.
            if (pushParam.ismJGPushEnabled()) {
                // 推送的regId未生成，等待生成后再绑定
                if (TextUtils.isEmpty(jgPushRegId)) {
                    return;
                }
                pushToken = jgPushRegId;
            } else {
                if (TextUtils.isEmpty(this.pushToken)) {
                    return;
                }
                pushToken = this.pushToken;
            }
            // 按手机系统确定厂商推送类型
            int brandCode = 0;
            if (RomUtils.isHuawei()) {
                brandCode = 3;
            } else if (RomUtils.isOppo()) {
                brandCode = 4;
            } else if (RomUtils.isMeizu()) {
                brandCode = 2;
            } else if (RomUtils.isVivo()) {
                brandCode = 5;
            } else if (RomUtils.isHonor()) {
                brandCode = 6;
            } else if (RomUtils.isFlyme()) {
                brandCode = 7;
            }
            PushInfo pushInfo = new PushInfo();
            // The channel string is sent as the package name and stays empty unless setPushChannel
            // was called.
            pushInfo.setPackageName(pushChannel);
            pushInfo.setPushRegId(pushToken);
            pushInfo.setBrandCode(brandCode);
            // Binds again on each call that gets this far; nothing records an earlier successful
            // bind.
            ChatManager2.getInstance().bindPushInfo(pushInfo, new ResultCallback2() {
                @Override
                public void onSuccess() {
                    Logger.info(TAG, "setOfflinePushConfig success");
                }

                @Override
                public void onError(int errorCode, String reason) {
                    Logger.error(TAG, "setOfflinePushConfig error code=" + errorCode + ",message=" + reason);
                }
            });
        }
    }

    public void setPushParam(OfflinePushParam pushParam) {
        // Does not bind by itself; a later token, reg id or enable call is needed.
        this.pushParam = pushParam;
    }

    public void setPushToken(String pushToken) {
        Logger.info(TAG, "setPushToken token = " + pushToken);
        this.pushToken = pushToken;
        applyPushConfig();
    }

    public void setJGPushRegId(String jgPushRegId) {
        Logger.info(TAG, "setJGPushRegId regId = " + jgPushRegId);
        this.jgPushRegId = jgPushRegId;
        applyPushConfig();
    }
}
