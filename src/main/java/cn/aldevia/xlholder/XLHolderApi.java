/*
 * Keeps one shared instance owning a cache of containers keyed by route root, the current account
 * info and a token-expired callback. A container is loaded by class name on first use, set up once
 * and handed the account info; syncXLinkAuthInfo stores new info and pushes it to each cached
 * container. router refuses to navigate unless account info and an access token are both present,
 * makes sure the root's container exists, then navigates through ARouter with the arguments turned
 * into a Bundle.
 */
package cn.aldevia.xlholder;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.aldevia.container.BANativeContainer;
import cn.aldevia.container.BANativeContainerConstructor;
import cn.aldevia.restful.XLinkDataRepo;
import cn.aldevia.router.BANavigationCallback;
import cn.aldevia.router.BARoute;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生模块的宿主：按路由root创建容器(ContainerConstructor$$root)，同步账号信息给所有容器，打开路由页面
 */
public class XLHolderApi {
    private static final String TAG = "XLHolderApi";
    private static final String CONSTRUCTOR_PREFIX = "cn.aldevia.biz.employee.container.ContainerConstructor$$";
    /**
     * Created only inside synchronized getInstance; notifyTokenExpired reads it without the lock
     * and does nothing while it is null.
     */
    private static XLHolderApi sInstance;

    private Application mApplication;
    /**
     * Guarded by this; entries are only added, so each container is built once per route root and
     * kept for the life of the instance.
     */
    private final Map<String, BANativeContainer> mContainers = new HashMap<>();
    private OnTokenExpiredCallBack mTokenExpiredCallBack;
    private Map<String, Object> mAccountInfo;

    public static synchronized XLHolderApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XLHolderApi();
        }
        // Each call with a non-null context replaces the stored application; with only null
        // contexts it stays null, and null is what onCreate and navigation receive.
        if (context != null) {
            sInstance.mApplication = (Application) context.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * 宿主地址由XLinkRestful.init使用，这里保存token失效时的回调
     */
    public void registerHost(String applicationUrl, String gatewayUrl, String h5Url, OnTokenExpiredCallBack callBack) {
        Log.i(TAG, "registerHost " + applicationUrl + " " + gatewayUrl + " " + h5Url);
        // Only the callback is kept, replacing any earlier one; a null callback makes
        // notifyTokenExpired a no-op.
        this.mTokenExpiredCallBack = callBack;
    }

    /**
     * 请求返回401且token无法刷新时调用
     */
    public static void notifyTokenExpired() {
        XLHolderApi api = sInstance;
        if (api != null && api.mTokenExpiredCallBack != null) {
            api.mTokenExpiredCallBack.onTokenExpired();
        }
    }

    /**
     * 返回路由root对应的容器，第一次时创建并调用onCreate、onRouterRegister和当前账号信息；没有该容器时返回null
     */
    public synchronized BANativeContainer getContainer(String routeRoot) {
        BANativeContainer container = mContainers.get(routeRoot);
        if (container == null) {
            try {
                // For root face_manager the class loaded is ContainerConstructor$$face_manager in
                // the prefix's package; it needs a no-argument constructor.
                Class<?> clazz = Class.forName(CONSTRUCTOR_PREFIX + routeRoot);
                container = ((BANativeContainerConstructor) clazz.getDeclaredConstructor().newInstance()).constructContainer();
            } catch (ClassNotFoundException e) {
                // Nothing is cached for a missing class, so each later call for that root tries
                // loading again and returns null.
                return null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("construct container failed: " + routeRoot, e);
            }
            // Cached before the callbacks; onCreate runs before onRouterRegister, both under this
            // lock, and account info is delivered only while logged in.
            mContainers.put(routeRoot, container);
            container.onCreate(mApplication);
            container.onRouterRegister();
            if (mAccountInfo != null) {
                container.onAccountInfoUpdate(mAccountInfo);
            }
        }
        return container;
    }

    /**
     * 更新鉴权信息(null为退出登录)并通知所有已创建的容器
     */
    public void syncXLinkAuthInfo(Map<String, Object> authInfo) {
        if (authInfo == null) {
            XLinkDataRepo.getInstance().clear();
        } else {
            XLinkDataRepo.getInstance().updateAuthInfo(authInfo);
        }
        List<BANativeContainer> containers;
        // Setting mAccountInfo and copying the containers under the lock getContainer holds means
        // a container is either built afterwards and handed the new info there, or is in the copy.
        synchronized (this) {
            mAccountInfo = authInfo;
            containers = new ArrayList<>(mContainers.values());
        }
        // Callbacks run outside the lock on the caller's thread, and every container receives the
        // same map object.
        for (BANativeContainer container : containers) {
            container.onAccountInfoUpdate(authInfo);
        }
    }

    /**
     * 打开路由页面，args作为页面的extras；未登录时中断
     */
    public void router(String path, Map<String, Object> args, final BANavigationCallback callback) {
        final BARoute route = new BARoute(path, args);
        // The callback must not be null; when logged out only onInterrupt is called and nothing
        // else happens.
        if (mAccountInfo == null || XLinkDataRepo.getInstance().getAccessToken() == null) {
            callback.onInterrupt(route);
            return;
        }
        // Called to create and set up the root's container before navigation; a null result, when
        // no constructor class exists, does not stop navigation.
        getContainer(route.getRouteRoot());
        Postcard postcard;
        try {
            postcard = ARouter.getInstance().build(path).with(toBundle(args));
        } catch (IllegalArgumentException e) {
            callback.onLost(route);
            return;
        }
        // Each ARouter outcome is passed on with the BARoute built above instead of the Postcard.
        postcard.navigation(mApplication, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {
                callback.onFound(route);
            }

            @Override
            public void onLost(Postcard postcard) {
                callback.onLost(route);
            }

            @Override
            public void onArrival(Postcard postcard) {
                callback.onArrival(route);
            }

            @Override
            public void onInterrupt(Postcard postcard) {
                callback.onInterrupt(route);
            }
        });
    }

    private static Bundle toBundle(Map<String, Object> args) {
        Bundle bundle = new Bundle();
        // Null args give an empty Bundle; null values are skipped, so their keys are absent.
        if (args == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> e : args.entrySet()) {
            Object v = e.getValue();
            // Boolean, Integer, Long, Double and String are all Serializable, so they are tested
            // first to get typed entries; a Float 1.5f, for example, is stored with
            // putSerializable, and a non-serializable object as its toString.
            if (v instanceof Boolean) {
                bundle.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                bundle.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Double) {
                bundle.putDouble(e.getKey(), (Double) v);
            } else if (v instanceof String) {
                bundle.putString(e.getKey(), (String) v);
            } else if (v instanceof Serializable) {
                bundle.putSerializable(e.getKey(), (Serializable) v);
            } else if (v != null) {
                bundle.putString(e.getKey(), v.toString());
            }
        }
        return bundle;
    }

    public interface OnTokenExpiredCallBack {
        void onTokenExpired();
    }
}
