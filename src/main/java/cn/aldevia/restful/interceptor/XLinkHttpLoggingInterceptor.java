/*
 * Logs one line per request with method, URL and at most 4096 body bytes, and one per response
 * with status, URL, elapsed time and at most 4096 body bytes.
 */
package cn.aldevia.restful.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 打印请求和响应的日志
 */
public class XLinkHttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "XLinkHttp";
    private static final long MAX_BODY = 4096;
    private final Logger logger;

    public XLinkHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            // Only a copy in a separate buffer is read; for a 10000-byte body the first 4096 bytes
            // are logged.
            body = " " + buffer.readUtf8(Math.min(buffer.size(), MAX_BODY));
        }
        logger.log(TAG, "--> " + request.method() + " " + request.url() + body);
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        // peekBody reads a copy, so the caller can still read the full body; an exception from
        // proceed propagates with no response line logged.
        logger.log(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start)
                + "ms) " + response.peekBody(MAX_BODY).string());
        return response;
    }

    public interface Logger {
        Logger DEFAULT = (tag, msg) -> Log.d(tag, msg);

        void log(String tag, String msg);
    }
}
