/*
 * Passes every request through unchanged and, on a 401 response, calls
 * XLHolderApi.notifyTokenExpired before returning that same response.
 */
package com.mellerex.cmpemployee;

import cn.aldevia.xlholder.XLHolderApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * IOC请求最终返回401(token已失效且无法刷新)时通知宿主，下次进入IOC页面重新同步登录
 */
public class IOCControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401) {
            XLHolderApi.notifyTokenExpired();
        }
        return response;
    }
}
