/*
 * Adapts an OkHttp string callback to a Callback2, forwarding the reply body on success and the
 * exception text with code -1000 on error.
 */
package app.chat;

import com.obbefen.iot.access.api.HttpHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Hands the signalling server's reply body to a Callback2; a transport failure becomes -1000.
 */
class ResponseCallback extends StringCallback {

    private final HttpHelper.Callback2 callback;

    ResponseCallback(HttpHelper.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A null callback drops both outcomes silently, and the request id is ignored in both
        // methods.
        if (callback != null) {
            callback.onError(-1000, e.toString());
        }
    }

    @Override
    public void onResponse(String response, int id) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
