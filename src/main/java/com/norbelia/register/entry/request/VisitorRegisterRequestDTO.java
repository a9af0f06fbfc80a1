/*
 * Body of a visitor registration: the account, project, person and room the visit belongs to, plus
 * the visitor's name, phone and reason code.
 */
package com.norbelia.register.entry.request;

/**
 * 访客登记请求
 */
public class VisitorRegisterRequestDTO {
    private String accountId;
    private String projectId;
    private String personId;
    private String roomId;
    private String visitorName;
    private String phone;
    /**
     * The int reason code, such as PurposeBean.getValue() of the chosen purpose; it stays 0 if
     * setReason is never called.
     */
    private int reason;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * projectId and phone are the only fields with getters, so these two are the only ones other
     * code can read back before sending.
     */
    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
