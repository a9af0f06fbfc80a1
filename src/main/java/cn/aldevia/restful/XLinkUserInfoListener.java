/*
 * Receives the whole auth map at once rather than single fields.
 */
package cn.aldevia.restful;

import java.util.Map;

/**
 * token刷新后回调最新的鉴权信息
 */
public interface XLinkUserInfoListener {
    void onUserInfoChanged(Map<String, Object> authInfo);
}
