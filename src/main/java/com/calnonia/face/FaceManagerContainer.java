/*
 * Container that records account info through the base class and passes non-null info to
 * UserInfoManager; a logout (null) is only stored, not forwarded, and onCreate does nothing.
 */
package com.calnonia.face;

import android.app.Application;

import cn.aldevia.container.BANativeContainer;

import com.norbelia.rx_base.UserInfoManager;

import java.util.Map;

/**
 * Container of route root "face_manager" (FaceEntryActivity at /face_manager/hdj/face-entry).
 */
public class FaceManagerContainer extends BANativeContainer {

    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onAccountInfoUpdate(Map<String, Object> accountInfo) {
        super.onAccountInfoUpdate(accountInfo);
        if (accountInfo != null) {
            UserInfoManager.getInstance().updateAccountId(accountInfo);
        }
    }
}
