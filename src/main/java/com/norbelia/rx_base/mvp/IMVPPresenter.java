package com.norbelia.rx_base.mvp;

import com.norbelia.rx_base.base.IBaseContract;

import java.lang.reflect.Proxy;

/**
 * Presenter base: holds its view between attachView and detachView. After detachView, getView
 * returns a stand-in implementing the same interfaces whose calls do nothing, so replies that
 * arrive after the screen closed are dropped.
 */
public abstract class IMVPPresenter<V extends IBaseContract.IBaseView> {
    private V mView;
    private V mEmptyView;

    @SuppressWarnings("unchecked")
    public void attachView(V view) {
        mView = view;
        mEmptyView = (V) Proxy.newProxyInstance(view.getClass().getClassLoader(),
                allInterfaces(view.getClass()), (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type.isPrimitive() && type != void.class) {
                        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
                    }
                    return null;
                });
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        return mView != null ? mView : mEmptyView;
    }

    private static Class<?>[] allInterfaces(Class<?> cls) {
        java.util.Set<Class<?>> set = new java.util.LinkedHashSet<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            java.util.Collections.addAll(set, c.getInterfaces());
        }
        return set.toArray(new Class<?>[0]);
    }
}
