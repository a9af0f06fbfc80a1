/*
 * Hooks this module into the container lifecycle and forwards account updates to UserInfoManager
 * after the superclass handles them.
 */
package com.norbelia.register;

import android.app.Application;

import cn.aldevia.container.BANativeContainer;

import com.norbelia.rx_base.UserInfoManager;

import java.util.Map;

public class RegisterManagerContainer extends BANativeContainer {

    @Override
    public void onCreate(Application context) {

    }

    @Override
    public void onAccountInfoUpdate(Map<String, Object> accountInfo) {
        super.onAccountInfoUpdate(accountInfo);
        // A null map is skipped, so UserInfoManager only receives non-null account data.
        if (accountInfo != null) {
            updateAccountInfo(accountInfo);
        }
    }

    private void updateAccountInfo(Map<String, Object> accountInfo) {
       UserInfoManager.getInstance().updateAccountId(accountInfo);
    }

}
