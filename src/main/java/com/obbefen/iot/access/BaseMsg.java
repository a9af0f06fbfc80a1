package com.obbefen.iot.access;

/**
 * The {code, msg} part that every IoT access reply carries.
 */
public class BaseMsg {

    private int code = ErrorCode.ERROR_UNKNOWN_ERROR;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
