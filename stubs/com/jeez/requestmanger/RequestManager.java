// Stand-in for the maker's private request library (com.jeez.requestmanger, not available): runs
// requests off the main thread and answers their callbacks on it.
package com.jeez.requestmanger;

import android.os.Handler;
import android.os.Looper;

import com.jeez.requestmanger.callback.webservice.WebServiceStringCallback;
import com.jeez.requestmanger.error.RequestException;
import com.jeez.requestmanger.request.webservice.WebServiceRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void performRequest(final WebServiceRequest request) {
        executor.execute(() -> {
            WebServiceStringCallback cb = request.getCallback();
            try {
                final String result = request.execute();
                if (cb != null) {
                    handler.post(() -> cb.onResponse(result));
                }
            } catch (Exception e) {
                if (cb != null) {
                    final RequestException error = new RequestException(request.getMethodName() + " failed: " + e, e);
                    handler.post(() -> cb.onError(error));
                }
            }
        });
    }
}
