/*
 * Base class for a feature container: the lifecycle hooks do nothing by default, and
 * onAccountInfoUpdate keeps the latest value for getAccountInfo.
 */
package cn.aldevia.container;

import android.app.Application;

import java.util.Map;

/**
 * 原生模块容器，由XLHolderApi按路由root创建一次
 */
public abstract class BANativeContainer {
    private Map<String, Object> mAccountInfo;

    public void onCreate(Application application) {
    }

    /**
     * 容器创建后调用一次，页面路由由ARouter的路由表提供
     */
    public void onRouterRegister() {
    }

    /**
     * 用户信息变化时由宿主回调，退出登录时为null
     */
    public void onAccountInfoUpdate(Map<String, Object> accountInfo) {
        // Subclasses that override this must call super, or getAccountInfo goes stale.
        this.mAccountInfo = accountInfo;
    }

    public Map<String, Object> getAccountInfo() {
        return mAccountInfo;
    }
}
