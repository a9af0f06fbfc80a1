/*
 * Wraps the application server's user-sync call. The Builder builds three Retrofit instances over
 * the same URL, and the proxy uses only the one without token handling, so the sync request has no
 * Access-Token header and a 401 from it reaches the caller instead of triggering a refresh.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.api.XLinkClients;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * XLink应用服务器的接口
 */
public class ApplicationApiProxy {
    private final ApplicationApi noAccessTokenApi;

    private ApplicationApiProxy(Builder builder) {
        this.noAccessTokenApi = builder.noAccessTokenRetrofit.create(ApplicationApi.class);
    }

    /**
     * 用第三方登录信息同步XLink用户，返回鉴权信息
     */
    public Call<Map<String, Object>> syncUserWithLoginInfo(Map<String, Object> request) {
        return noAccessTokenApi.syncUserWithLoginInfo(request);
    }

    interface ApplicationApi {
        /**
         * Gson decodes the reply into a map with nested maps and lists, and JSON numbers come back
         * as Double.
         */
        @POST("v2/xlink/user/sync")
        Call<Map<String, Object>> syncUserWithLoginInfo(@Body Map<String, Object> request);
    }

    public static class Builder {
        private final Retrofit baseRetrofit;
        private final Retrofit noAccessTokenRetrofit;
        private final Retrofit hasAccessTokenRetrofit;

        public Builder(String applicationUrl, XLinkAuthProvider authProvider, NetworkClientProcessor processor, boolean isLogInfo) {
            // baseRetrofit skips the processor as well as the token handling; each create call
            // builds its own OkHttpClient, so one Builder makes three clients.
            baseRetrofit = XLinkClients.create(applicationUrl, authProvider, null, isLogInfo, false);
            noAccessTokenRetrofit = XLinkClients.create(applicationUrl, authProvider, processor, isLogInfo, false);
            hasAccessTokenRetrofit = XLinkClients.create(applicationUrl, authProvider, processor, isLogInfo, true);
        }

        public ApplicationApiProxy build() {
            return new ApplicationApiProxy(this);
        }

        public Retrofit getBaseRetrofit() {
            return baseRetrofit;
        }

        public Retrofit getNoAccessTokenRetrofit() {
            return noAccessTokenRetrofit;
        }

        public Retrofit getHasAccessTokenRetrofit() {
            return hasAccessTokenRetrofit;
        }
    }
}
