/*
 * Static facade over one lazily created instance that holds the Retrofit objects and API proxies
 * for the application server and, when one is given, a gateway server. Each init overload first
 * sets up XLinkDataRepo as the auth provider. initInner then builds an ApplicationApiProxy.Builder
 * and copies its three Retrofits into fields, adding a gateway proxy only when a gateway URL is
 * passed. The application accessors throw NullPointerException until init has run, and the gateway
 * accessors throw until a gateway URL has been supplied. deinit clears the application-side
 * fields, so isInitialized becomes false again.
 */
package cn.aldevia.restful;

import android.content.Context;

import cn.aldevia.restful.api.app.ApplicationApiProxy;
import cn.aldevia.restful.api.gateway.GatewayApiProxy;
import cn.aldevia.restful.interceptor.XLinkHttpLoggingInterceptor;

import java.util.Objects;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class XLinkRestful {
    private static final String TAG = "XLinkRestful";
    /**
     * Non-null exactly between init and deinit; isInitialized and checkInitialized both test this
     * field.
     */
    private ApplicationApiProxy.Builder applicationApiBuilder;
    private ApplicationApiProxy applicationApi;
    private Retrofit noAccessTokenRetrofit;
    private Retrofit hasAccessTokenRetrofit;
    private Retrofit baseRetrofit;
    private GatewayApiProxy gatewayApi;
    /**
     * Set only by the two init overloads that take baseJsonUrl; until one of them runs,
     * getBaseJsonUrl returns null.
     */
    private String mBaseJsonUrl;
    private XLinkRestful(){

    }

    /**
     * 需要调用一次该方法才能开始正常使用本单例提供的方法里面的功能
     * @param applicationUrl
     * @param H5BaseUrl
     * @param listener
     * @param isLogInfo
     */
    public static void init(Context context, String applicationUrl, String H5BaseUrl, String baseJsonUrl, XLinkReauthorizeListener listener, boolean isLogInfo){
        // XLinkDataRepo.init takes effect only on its first call. Repeating XLinkRestful.init
        // therefore keeps the original listener and H5 URL, while initInner still rebuilds every
        // Retrofit and proxy.
        XLinkDataRepo.init(context, H5BaseUrl, listener);
        getInstance().mBaseJsonUrl = baseJsonUrl;
        initInner(applicationUrl, null, XLinkDataRepo.getInstance(), null, isLogInfo);
    }

    /**
     * 需要调用一次该方法才能开始正常使用本单例提供的方法里面的功能
     * @param applicationUrl
     * @param gatewayUrl
     * @param H5BaseUrl
     * @param listener
     * @param isLogInfo
     */
    public static void init(Context context, String applicationUrl, String gatewayUrl, String H5BaseUrl, String baseJsonUrl, XLinkReauthorizeListener listener, boolean isLogInfo){
        XLinkDataRepo.init(context, H5BaseUrl, listener);
        getInstance().mBaseJsonUrl = baseJsonUrl;
        initInner(applicationUrl, gatewayUrl, XLinkDataRepo.getInstance(), null, isLogInfo);
    }

    /**
     * 同init方法，可以设置对okhttp/retrofit的请求结果再进行额外的处理
     * @param context
     * @param applicationUrl
     * @param H5BaseUrl
     * @param listener
     * @param networkClientProcessor
     * @param isLogInfo
     */
    public static void init(Context context, String applicationUrl, String H5BaseUrl, XLinkReauthorizeListener listener, NetworkClientProcessor networkClientProcessor, boolean isLogInfo){
        XLinkDataRepo.init(context, H5BaseUrl, listener);
        initInner(applicationUrl, null, XLinkDataRepo.getInstance(), networkClientProcessor, isLogInfo);
    }

    /**
     * 同init方法，可以设置对okhttp/retrofit的请求结果再进行额外的处理
     * @param context
     * @param applicationUrl
     * @param gatewayUrl
     * @param H5BaseUrl
     * @param listener
     * @param networkClientProcessor
     * @param isLogInfo
     */
    public static void init(Context context, String applicationUrl, String gatewayUrl, String H5BaseUrl, XLinkReauthorizeListener listener, NetworkClientProcessor networkClientProcessor, boolean isLogInfo){
        XLinkDataRepo.init(context, H5BaseUrl, listener);
        initInner(applicationUrl, gatewayUrl, XLinkDataRepo.getInstance(), networkClientProcessor, isLogInfo);
    }

    /**
     * 同init方法，可以设置对okhttp/retrofit的请求结果再进行额外的处理
     *
     * @param context
     * @param applicationUrl
     * @param gatewayUrl
     * @param H5BaseUrl
     * @param listener
     * @param networkClientProcessor
     * @param isLogInfo
     * @param userInfoListener       监听当token刷新时的回调
     */
    public static void init(Context context, String applicationUrl, String gatewayUrl, String H5BaseUrl, XLinkReauthorizeListener listener, NetworkClientProcessor networkClientProcessor, boolean isLogInfo, XLinkUserInfoListener userInfoListener){
        XLinkDataRepo.init(context, H5BaseUrl, listener, userInfoListener);
        initInner(applicationUrl, gatewayUrl, XLinkDataRepo.getInstance(), networkClientProcessor, isLogInfo);
    }

    /**
     * Runs on every init call and overwrites the earlier fields. When gatewayUrl is null,
     * gatewayApi keeps whatever value it held before.
     */
    private static void initInner(String applicationUrl, String gatewayUrl, XLinkAuthProvider authProvider,
                                  NetworkClientProcessor networkClientProcessor, boolean isLogInfo){
        getInstance().applicationApiBuilder = new ApplicationApiProxy.Builder(applicationUrl, authProvider, networkClientProcessor, isLogInfo);
        getInstance().applicationApi = getInstance().applicationApiBuilder.build();
        getInstance().noAccessTokenRetrofit = getInstance().applicationApiBuilder.getNoAccessTokenRetrofit();
        getInstance().hasAccessTokenRetrofit = getInstance().applicationApiBuilder.getHasAccessTokenRetrofit();
        getInstance().baseRetrofit = getInstance().applicationApiBuilder.getBaseRetrofit();
        if (gatewayUrl != null) {
            getInstance().gatewayApi = new GatewayApiProxy.Builder(gatewayUrl, authProvider, networkClientProcessor, isLogInfo).build();
        }
    }

    /**
     * Clears only the application-side fields; gatewayApi, the base JSON URL and the XLinkDataRepo
     * instance keep their state.
     */
    public static void deinit(){
        if(isInitialized()){
            getInstance().applicationApi = null;
            getInstance().noAccessTokenRetrofit = null;
            getInstance().hasAccessTokenRetrofit = null;
            getInstance().baseRetrofit = null;
            getInstance().applicationApiBuilder = null;
        }
    }

    /**
     * 获取基础的Retrofit
     * @return
     */
    public static Retrofit getBaseRetrofit(){
        getInstance().checkInitialized();
        return getInstance().baseRetrofit;
    }

    /**
     * 获取XLink服务器的Retrofit
     * @param hasAccessToken 需要带Authorization则为true，否则为false
     * @return
     */
    public static Retrofit getXLinkRetrofit(boolean hasAccessToken){
        getInstance().checkInitialized();
        return hasAccessToken? getInstance().hasAccessTokenRetrofit:getInstance().noAccessTokenRetrofit;
    }

    /**
     * 获取XLink Gateway服务器的Retrofit
     * @param hasAccessToken 需要带Authorization则为true，否则为false
     * @return
     */
    public static Retrofit getGatewayRetrofit(boolean hasAccessToken){
        // Checks only gatewayApi, not the application-side setup. It throws NullPointerException
        // with a hint when no gateway URL was given.
        checkGatewayInit();
        return hasAccessToken? getInstance().gatewayApi.getHasAccessTokenRetrofit():getInstance().gatewayApi.getNoAccessTokenRetrofit();
    }

    /**
     * 获取XLink API服务用的http client
     * @return
     */
    public static OkHttpClient getApiHttpClient(){
        getInstance().checkInitialized();
        // The Retrofit's call factory is cast to OkHttpClient, so a ClassCastException follows if
        // that Retrofit was built with another Call.Factory.
        return (OkHttpClient) getInstance().hasAccessTokenRetrofit.callFactory();
    }

    /**
     * 获取不带Authorization的http client
     * @return
     */
    public static OkHttpClient getAuthHttpClient(){
        getInstance().checkInitialized();
        return (OkHttpClient) getInstance().noAccessTokenRetrofit.callFactory();
    }

    /**
     * 获取ApplicationApi的实例
     * @return
     */
    public static ApplicationApiProxy getApplicationApi(){
        getInstance().checkInitialized();
        return getInstance().applicationApi;
    }

    /**
     * 获取GatewayApi的实例
     * @return
     */
    public static GatewayApiProxy getGatewayApi(){
        checkGatewayInit();
        return getInstance().gatewayApi;
    }

    private static void checkGatewayInit(){
        Objects.requireNonNull(getInstance().gatewayApi, "have you init the gateway api of XLinkRestful?");
    }

    /**
     * Reads the builder field directly, so unlike the accessors it never throws.
     */
    public static boolean isInitialized(){
        return getInstance().applicationApiBuilder != null;
    }

    /**
     * Objects.requireNonNull throws NullPointerException with this message when the builder is
     * absent.
     */
    private void checkInitialized(){
        Objects.requireNonNull(applicationApiBuilder, "have you called init method of XLinkRestful?");
    }

    private static XLinkRestful getInstance(){
        return LazyHolder.INSTANCE;
    }


    /**
     * The holder class defers creating INSTANCE until getInstance first runs; JVM class
     * initialization then creates it exactly once.
     */
    private static class LazyHolder{
        private static final XLinkRestful INSTANCE = new XLinkRestful();
    }

    public static String getVersion(){
        return "0.0.2.10";
    }

    /**
     * Sends each HTTP log line to the registered Logger.ILogger at debug level, or to the
     * interceptor's default logger when none is set. The choice is made again for every message.
     */
    public static class RetrofitLoggerImpl implements XLinkHttpLoggingInterceptor.Logger{
        @Override
        public void log(String tag, String msg) {
            Logger.ILogger logger = Logger.getLogger();
            if(logger != null){
                logger.d(tag, msg);
            }else{
                XLinkHttpLoggingInterceptor.Logger.DEFAULT.log(tag, msg);
            }
        }
    }

    public static String getBaseJsonUrl() {
        return getInstance().mBaseJsonUrl;
    }

}
