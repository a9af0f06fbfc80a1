/*
 * Builds Retrofit instances that share one setup: Gson conversion, RxJava2 call adapters and a
 * base URL ending in a slash. With hasAccessToken each request gets the provider's current token,
 * and a 401 goes to refresh, which posts the refresh token on a separate plain OkHttpClient and
 * either retries the original request with the new token or calls onReauthorization and gives up.
 */
package cn.aldevia.restful.api;

import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.interceptor.XLinkHttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建XLink的Retrofit：带token的客户端在请求头Access-Token中带上token，401时用refresh token刷新一次
 */
public class XLinkClients {
    public static final String HEADER_ACCESS_TOKEN = "Access-Token";
    public static final String PATH_REFRESH_TOKEN = "v2/xlink/token/refresh";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Retrofit create(String url, XLinkAuthProvider authProvider, NetworkClientProcessor processor,
                                  boolean isLogInfo, boolean hasAccessToken) {
        // Retrofit needs a base URL ending in a slash; for example a base ending in api becomes
        // api/, and the refresh path is appended to that same value.
        String baseUrl = url.endsWith("/") ? url : url + "/";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (hasAccessToken) {
            builder.addInterceptor(chain -> {
                String token = authProvider.getAccessToken();
                Request request = chain.request();
                // The token is read again for each request, so a refreshed token applies at once;
                // with a null token the request goes out unchanged.
                return chain.proceed(token == null ? request
                        : request.newBuilder().header(HEADER_ACCESS_TOKEN, token).build());
            });
            builder.authenticator((route, response) -> refresh(baseUrl, authProvider, response));
        }
        // Interceptor order is fixed: token header first, then anything the processor adds, then
        // logging, which sees requests after the processor's interceptors.
        if (processor != null) {
            processor.processorClient(builder);
        }
        if (isLogInfo) {
            builder.addInterceptor(new XLinkHttpLoggingInterceptor(new XLinkRestful.RetrofitLoggerImpl()));
        }
        return new Retrofit.Builder().baseUrl(baseUrl).client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 刷新token后返回带新token的请求；无法刷新时通知重新登录并返回null
     */
    private static Request refresh(String baseUrl, XLinkAuthProvider authProvider, Response response) {
        String refreshToken = authProvider.getRefreshToken();
        // A non-null priorResponse means this 401 answered an earlier retry, so each call gets at
        // most one refresh attempt.
        boolean retried = response.priorResponse() != null;
        if (refreshToken != null && !retried) {
            Map<String, String> body = new HashMap<>();
            body.put("refresh_token", refreshToken);
            Request request = new Request.Builder().url(baseUrl + PATH_REFRESH_TOKEN)
                    .post(RequestBody.create(JSON, new Gson().toJson(body))).build();
            // A fresh client has none of these interceptors or the authenticator, so the refresh
            // call carries no token and cannot recurse into refresh.
            try (Response reply = new OkHttpClient().newCall(request).execute()) {
                if (reply.isSuccessful() && reply.body() != null) {
                    // A missing field, non-JSON body or network error throws and is swallowed,
                    // falling through to onReauthorization.
                    JsonObject json = new Gson().fromJson(reply.body().string(), JsonObject.class);
                    authProvider.setAccessToken(json.get("access_token").getAsString());
                    authProvider.setRefreshToken(json.get("refresh_token").getAsString());
                    authProvider.setExpireIn(json.get("expire_in").getAsString());
                    authProvider.onTokenRefreshed();
                    // Requests returned from an authenticator do not pass through interceptors
                    // added with addInterceptor again, so the new token must be set here.
                    return response.request().newBuilder()
                            .header(HEADER_ACCESS_TOKEN, authProvider.getAccessToken()).build();
                }
            } catch (Exception ignored) {
            }
        }
        authProvider.onReauthorization();
        return null;
    }
}
