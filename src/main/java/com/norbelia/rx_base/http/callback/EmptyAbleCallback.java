package com.norbelia.rx_base.http.callback;

/**
 * A ResultCallback for calls whose success may carry no data: an empty reply arrives as
 * onReqSuccess(null).
 */
public abstract class EmptyAbleCallback<T> extends ResultCallback<T> {

    @Override
    public void onComplete() {
        onReqSuccess(null);
    }
}
