// Stand-in for okhttputils' Callback (not served).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike okhttputils, there are no onBefore or inProgress hooks.
 */
public abstract class Callback<T> {
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
