/*
 * XLHolderApiMCAdapter calls one method per request: for transport failures, for non-2xx or empty
 * replies, or with the mapped body.
 */
package cn.aldevia.restful;

/**
 * REST请求结果回调，在主线程执行
 */
public interface XLinkCallback<T> {
    void onHttpError(Throwable throwable);

    void onApiError(XLinkRestfulError.ErrorWrapper.Error error);

    void onSuccess(T data);
}
