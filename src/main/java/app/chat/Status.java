/*
 * Holds the code, description and success flag read from a status frame. ChatManager2 treats
 * CONNECTED_CODE as a confirmed login and ERROR_CODE as a failure passed to listeners.
 */
package app.chat;

class Status {

    public static final int CONNECTED_CODE = 1000;
    public static final int ERROR_CODE = 1001;

    private int code;
    private String desc;
    private boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
