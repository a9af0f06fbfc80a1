/*
 * Gives out Retrofit service proxies for the gateway and runs calls that reply in BaseResponseDTO.
 * getService first gets the shared Retrofit, which is rebuilt and empties the service cache when
 * the gateway URL or call factory changes, then creates or reuses the proxy; request runs an
 * Observable on the io scheduler and sends the unwrapped result or an error code and message to an
 * HttpCallbackImpl on the main thread.
 */
package com.norbelia.rx_base.http;

import com.norbelia.rx_base.base.BaseResponseDTO;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkRestful;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the modules, on the IOC gateway URL (XLinkApiConfig.serverUrl, set by
 * initIOCUrl). Calls go through the gateway's authorised client when XLinkRestful has one.
 */
public class HttpUtils {

    /**
     * The Retrofit together with the URL and factory it was built with; the last two are compared
     * on each call to decide whether to rebuild.
     */
    private static volatile Retrofit sRetrofit;
    private static volatile String sBaseUrl;
    private static volatile Call.Factory sCallFactory;
    /**
     * Proxy cache keyed by service interface; it is valid only for the current sRetrofit and is
     * cleared whenever that is replaced.
     */
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static OkHttpClient sDefaultClient;

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        // getRetrofit runs before the cache lookup, so a URL or factory change clears the old
        // proxies before one could be returned.
        Retrofit retrofit = getRetrofit();
        Object api = SERVICES.get(service);
        if (api == null) {
            api = retrofit.create(service);
            SERVICES.put(service, api);
        }
        return (T) api;
    }

    private static synchronized Retrofit getRetrofit() {
        String url = XLinkApiConfig.getInstance().getServerUrl();
        // Fails fast with IllegalStateException when no URL is set, instead of building a Retrofit
        // with no base.
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("IOC gateway url not set, call initIOCUrl first");
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        Call.Factory factory = gatewayCallFactory();
        // The factory is compared by reference: going from the fallback client to a gateway
        // factory, or getting a different factory object, rebuilds Retrofit even when the URL is
        // the same.
        if (sRetrofit == null || !url.equals(sBaseUrl) || factory != sCallFactory) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .callFactory(factory)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            sBaseUrl = url;
            sCallFactory = factory;
            SERVICES.clear();
        }
        return sRetrofit;
    }

    /**
     * Uses the gateway Retrofit's call factory; when that lookup throws NullPointerException, it
     * falls back to a plain OkHttpClient with a 15 s connect and 30 s read timeout.
     */
    private static Call.Factory gatewayCallFactory() {
        try {
            return XLinkRestful.getGatewayRetrofit(true).callFactory();
        } catch (NullPointerException e) {
            // The fallback client is built once and reused, so while the fallback stays in use the
            // factory reference does not change and Retrofit is not rebuilt.
            if (sDefaultClient == null) {
                sDefaultClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            return sDefaultClient;
        }
    }

    /**
     * Runs the call on the io scheduler and reports on the main thread: data of a reply with the
     * success code to requestSuccess, anything else to requestError(code, message).
     */
    public static <T> void request(Observable<BaseResponseDTO<T>> observable, final HttpCallbackImpl<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponseDTO<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.generateDispose(d);
                    }

                    @Override
                    public void onNext(BaseResponseDTO<T> response) {
                        // A null body is reported as an error with NETWORK_ERROR, so
                        // requestSuccess is never called for it.
                        if (response == null) {
                            callback.requestError(ApiException.NETWORK_ERROR, "请求数据异常，请稍后再试");
                        } else if (response.isSuccess()) {
                            callback.requestSuccess(response.getData());
                        } else {
                            // A reply with any other code goes to requestError with the server's
                            // own code and message, not through an exception.
                            callback.requestError(response.getCode(), response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and HTTP failures are turned into a code and a message by
                        // ApiException.from before they reach the callback.
                        ApiException ex = ApiException.from(e);
                        callback.requestError(ex.getCode(), ex.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Exactly one of requestSuccess or requestError is called per reply, on the main thread.
     */
    public static abstract class HttpCallbackImpl<T> {
        public abstract void requestSuccess(T data);

        public abstract void requestError(String code, String msg);

        /**
         * A no-op by default; override it to keep the Disposable and cancel the call, for example
         * when the screen closes.
         */
        public void generateDispose(Disposable d) {
        }
    }
}
