package com.obbefen.iot.access;

/**
 * A user of the IoT access service: the logged-in resident (cellphone, token, TX identity) or a
 * property centre member listed by findCenterListThird (id, name, TX account).
 */
public class User {

    private long id;
    private String userName;
    private String cellphone;
    private String token;
    private String txUserId;
    private String txUserSig;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTxUserId() {
        return txUserId;
    }

    public void setTxUserId(String txUserId) {
        this.txUserId = txUserId;
    }

    public String getTxUserSig() {
        return txUserSig;
    }

    public void setTxUserSig(String txUserSig) {
        this.txUserSig = txUserSig;
    }
}
