package com.norbelia.rx_base.http.utils;

import com.norbelia.rx_base.base.BaseResponseDTO;
import com.norbelia.rx_base.http.ApiException;

import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Unwraps gateway replies: the call runs on the io scheduler, the result arrives on the main
 * thread; a reply with a failure code becomes an ApiException, a successful reply without data
 * completes empty.
 */
public class TransformUtils {

    public static <T> MaybeTransformer<BaseResponseDTO<T>, T> parseResult() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .flatMap(response -> {
                    if (response == null) {
                        return Maybe.<T>error(new ApiException(ApiException.NETWORK_ERROR, "请求数据异常，请稍后再试"));
                    }
                    if (!response.isSuccess()) {
                        return Maybe.<T>error(new ApiException(response.getCode(), response.getMsg()));
                    }
                    return response.getData() == null ? Maybe.<T>empty() : Maybe.just(response.getData());
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
