/*
 * Wraps the gateway server's calls. The Builder builds one Retrofit with and one without token
 * handling over the same URL; the proxy exposes both and routes querySpaceId through the token
 * one, so it carries Access-Token and gets a single refresh attempt on 401.
 */
package cn.aldevia.restful.api.gateway;

import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.api.XLinkClients;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * XLink网关服务器的接口
 */
public class GatewayApiProxy {
    private final Retrofit noAccessTokenRetrofit;
    private final Retrofit hasAccessTokenRetrofit;
    private final GatewayApi api;

    private GatewayApiProxy(Builder builder) {
        this.noAccessTokenRetrofit = builder.noAccessTokenRetrofit;
        this.hasAccessTokenRetrofit = builder.hasAccessTokenRetrofit;
        this.api = hasAccessTokenRetrofit.create(GatewayApi.class);
    }

    public Retrofit getNoAccessTokenRetrofit() {
        return noAccessTokenRetrofit;
    }

    public Retrofit getHasAccessTokenRetrofit() {
        return hasAccessTokenRetrofit;
    }

    /**
     * 查询项目对应的空间，返回{space_id}
     */
    public Call<Map<String, Object>> querySpaceId(String projectId) {
        return api.querySpaceId(projectId);
    }

    interface GatewayApi {
        /**
         * Retrofit fills project_id from the argument, URL-encoded; for project id p1 the request
         * is a GET on the base URL plus v2/space/project/p1.
         */
        @GET("v2/space/project/{project_id}")
        Call<Map<String, Object>> querySpaceId(@Path("project_id") String projectId);
    }

    public static class Builder {
        private final Retrofit noAccessTokenRetrofit;
        private final Retrofit hasAccessTokenRetrofit;

        public Builder(String gatewayUrl, XLinkAuthProvider authProvider, NetworkClientProcessor processor, boolean isLogInfo) {
            // Both clients get the same processor and logging setting; they differ only in the
            // token interceptor and authenticator.
            noAccessTokenRetrofit = XLinkClients.create(gatewayUrl, authProvider, processor, isLogInfo, false);
            hasAccessTokenRetrofit = XLinkClients.create(gatewayUrl, authProvider, processor, isLogInfo, true);
        }

        public GatewayApiProxy build() {
            return new GatewayApiProxy(this);
        }
    }
}
