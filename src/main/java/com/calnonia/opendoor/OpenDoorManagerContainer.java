package com.calnonia.opendoor;

import android.app.Application;

import cn.aldevia.container.BANativeContainer;

import com.norbelia.rx_base.UserInfoManager;

import java.util.Map;

/**
 * Container of route root "open_door_manager"; its pages are not part of this app.
 */
public class OpenDoorManagerContainer extends BANativeContainer {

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
