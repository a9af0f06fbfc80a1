/*
 * Sends visitor registration and history requests through HttpUtils. Each method builds a call
 * from the RegisterApi service, hands it to HttpUtils.request, and translates the HttpCallbackImpl
 * results into the listener given by the caller. Both methods pass only the error message on and
 * drop the error code. The history lookup also turns a null response into an error, so its success
 * listener never sees null.
 */
package com.norbelia.register.repository.remote;

import com.norbelia.register.api.RegisterApi;
import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponse;
import com.norbelia.register.repository.IRegisterDataSource;
import com.norbelia.rx_base.http.HttpUtils;

import io.reactivex.disposables.Disposable;

public class RegisterRemoteDataSource implements IRegisterDataSource {
    private static IRegisterDataSource instance;

    private RegisterRemoteDataSource() {

    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static IRegisterDataSource getInstance() {
        if (instance == null) {
            instance = new RegisterRemoteDataSource();
        }
        return instance;
    }

    @Override
    public void registerVisitor(VisitorRegisterRequestDTO dto, RequestRegisterVisitor callback) {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).registerVisitor(dto),
                new HttpUtils.HttpCallbackImpl<Object>() {
                    @Override
                    public void generateDispose(Disposable disposable) {

                    }

                    @Override
                    public void requestSuccess(Object result) {
                        // The result is passed on as is, with no null check, unlike the history
                        // lookup below.
                        callback.registerSuccess(result);
                    }

                    @Override
                    public void requestError(String code, String message) {
                        // Only the message reaches the caller; the code argument is discarded.
                        callback.registerError(message);
                    }
                });
    }

    @Override
    public void getRegisterHistory(VisitorRegistorHistoryRequstDTO dto, RequestRegisterHistory callback) {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).getRegisterHistoryList(dto),
                new HttpUtils.HttpCallbackImpl<VisitorRegistorHistoryResponse>() {
                    @Override
                    public void generateDispose(Disposable disposable) {

                    }

                    @Override
                    public void requestSuccess(VisitorRegistorHistoryResponse response) {
                        // A successful request with no body is reported through the error listener
                        // with a fixed user-facing message (request data error, please try again
                        // later).
                        if (response == null) {
                            callback.getRegisterHistoryError("请求数据异常，请稍后再试");
                        } else {
                            callback.getRegisterHistorySuccess(response);
                        }
                    }

                    @Override
                    public void requestError(String code, String message) {
                        callback.getRegisterHistoryError(message);
                    }
                });
    }
}
