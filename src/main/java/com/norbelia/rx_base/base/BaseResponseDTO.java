/*
 * Generic envelope of a gateway reply: a string status code, a message and a data payload of type
 * T; success means the code is exactly "200".
 */
package com.norbelia.rx_base.base;

/**
 * Reply wrapper of the IOC gateway: {"code": "200", "msg": "...", "data": ...}.
 */
public class BaseResponseDTO<T> {
    public static final String SUCCESS_CODE = "200";

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * A string comparison on the constant's side, so a null code gives false rather than an
     * exception, and "0200" or 200 sent as something else also counts as failure.
     */
    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
