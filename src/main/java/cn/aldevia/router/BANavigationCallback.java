/*
 * XLHolderApi reports each ARouter navigation outcome through these methods, passing its BARoute.
 */
package cn.aldevia.router;

/**
 * 路由跳转结果回调
 */
public interface BANavigationCallback {
    void onFound(BARoute route);

    void onLost(BARoute route);

    void onArrival(BARoute route);

    void onInterrupt(BARoute route);
}
