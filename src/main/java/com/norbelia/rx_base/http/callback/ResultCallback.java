package com.norbelia.rx_base.http.callback;

import com.norbelia.rx_base.http.ApiException;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observer of an unwrapped gateway call (see TransformUtils.parseResult). A reply without data is
 * reported as an error; use EmptyAbleCallback where empty data is a success.
 */
public abstract class ResultCallback<T> implements MaybeObserver<T> {
    public static final String EMPTY_CODE = "-2";

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onSuccess(T t) {
        onReqSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        ApiException ex = ApiException.from(e);
        onReqError(ex.getCode(), ex.getMessage());
    }

    @Override
    public void onComplete() {
        onReqError(EMPTY_CODE, "暂无数据");
    }

    public void onStart(Disposable d) {
    }

    public abstract void onReqSuccess(T data);

    public abstract void onReqError(String code, String msg);
}
