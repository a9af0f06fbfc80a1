package com.norbelia.rx_base.http;

/**
 * A gateway reply whose code is not the success code, or a failed call, with the code and message
 * to show.
 */
public class ApiException extends RuntimeException {
    public static final String NETWORK_ERROR = "-1";

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Turns any failure of a call into an ApiException: gateway errors keep their code, HTTP errors
     * carry the status code, anything else counts as a network error.
     */
    public static ApiException from(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof retrofit2.HttpException) {
            retrofit2.HttpException he = (retrofit2.HttpException) e;
            return new ApiException(String.valueOf(he.code()), "服务器异常(" + he.code() + ")，请稍后再试");
        }
        if (e instanceof java.io.IOException) {
            return new ApiException(NETWORK_ERROR, "网络异常，请检查网络后重试");
        }
        return new ApiException(NETWORK_ERROR, e.getMessage() == null ? "请求数据异常，请稍后再试" : e.getMessage());
    }
}
