/*
 * Passes account-info updates from the host container to UserInfoManager so the stored account ID
 * follows the current user; creation and router registration add nothing beyond the parent.
 */
package com.norbelia.zx_info;

import android.app.Application;

import cn.aldevia.container.BANativeContainer;

import com.norbelia.rx_base.UserInfoManager;

import java.util.Map;

public class AuthManagerContainer extends BANativeContainer {
    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onAccountInfoUpdate(Map<String, Object> map) {
        super.onAccountInfoUpdate(map);
        // A null map still reaches the parent but is skipped here.
        if (map != null) {
            // 当用户信息变化的时候，更新账号ID
            updateAccountInfo(map);
        }
    }

    private void updateAccountInfo(Map<String, Object> map) {
        UserInfoManager.getInstance().updateAccountId(map);
    }

    @Override
    public void onRouterRegister() {
        super.onRouterRegister();
    }
}
