/*
 * Sets up the one OkHttp client that OkHttpUtils uses for all requests, and adapts OkHttpUtils
 * string callbacks to the simpler Callback2 interface. init builds the client with fixed timeouts
 * and, by default, an SSL socket factory whose trust manager defers to the platform's default X509
 * trust manager. ResultCallback2 passes either the raw response text or a network error code on to
 * the caller. Calling init again replaces the global client for later requests.
 */
package com.obbefen.iot.access.api;

import com.obbefen.iot.access.ErrorCode;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;

@SuppressWarnings("WeakerAccess")
public abstract class HttpHelper {
    private static final String TAG = "a";

    /**
     * onError receives an ErrorCode value and a message. Through ResultCallback2, onSuccess
     * receives the unparsed body string.
     */
    public interface Callback2<T> {
        void onError(int errorCode, String message);
        void onSuccess(T data);
    }

    public static void init() {
        init(true);
    }

    /**
     * The connect timeout is 6000 ms and the read timeout 5000 ms. When customSsl is false,
     * OkHttp's own default TLS setup stays in place.
     */
    public static void init(boolean customSsl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(6000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        if (customSsl) {
            DefaultTrustManager manager = new DefaultTrustManager();
            builder.sslSocketFactory(createSocketFactory(manager), manager);
        }
        OkHttpClient client = builder.build();
        OkHttpUtils.initClient(client);
    }

    /**
     * Builds a TLS context whose only trust manager is the one given and that has no key managers,
     * so the client offers no certificate.
     */
    private static SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = {trustManager};
            sslContext.init(null, trustManagers, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception ex) {
        }
        return factory;
    }

    /**
     * Checks certificates against the platform's default trust store.
     */
    private static class DefaultTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Uses the first X509TrustManager the default factory returns for the default key store.
         * If none is found or setup throws, delegate stays null.
         */
        DefaultTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        found = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception ex) {
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // With no delegate, every chain is rejected rather than accepted.
            if (delegate == null) {
                throw new CertificateException("No default trust manager available");
            }
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("No default trust manager available");
            }
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
        }
    }

    public static class ResultCallback2 extends StringCallback {
        private final Callback2<String> callback;

        public ResultCallback2(Callback2<String> callback) {
            this.callback = callback;
        }

        /**
         * Every transport failure becomes ERROR_NETWORK_REQUEST_ERROR, with the exception's
         * toString as the message. A null callback turns both paths into no-ops.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            if (callback != null) {
                callback.onError(ErrorCode.ERROR_NETWORK_REQUEST_ERROR, e.toString());
            }
        }

        /**
         * Any body that arrives here is passed on unparsed. Whether the server's JSON code reports
         * a failure is left to ResponseParser.
         */
        @Override
        public void onResponse(String response, int id) {
            if (callback != null) {
                callback.onSuccess(response);
            }
        }
    }

}
