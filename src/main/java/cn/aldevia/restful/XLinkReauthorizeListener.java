/*
 * Single notification with no arguments and no return value.
 */
package cn.aldevia.restful;

/**
 * token无法刷新、需要重新登录时回调
 */
public interface XLinkReauthorizeListener {
    void onReauthorize();
}
