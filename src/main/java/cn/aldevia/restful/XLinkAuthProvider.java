/*
 * XLinkClients reads the access token for each request and, on a 401, the refresh token; after
 * refreshing it stores the new tokens and expiry, then calls onTokenRefreshed, otherwise
 * onReauthorization.
 */
package cn.aldevia.restful;

/**
 * 鉴权信息的提供者，REST客户端通过它读取和刷新token
 */
public interface XLinkAuthProvider {
    String getAccessToken();

    String getRefreshToken();

    void setAccessToken(String accessToken);

    void setRefreshToken(String refreshToken);

    String getCorpId();

    String getMemberId();

    String getUserId();

    void setUserId(String userId);

    void setCorpId(String corpId);

    void setMemberId(String memberId);

    void setExpireIn(Object expireIn);

    void onReauthorization();

    void onTokenRefreshed();
}
