/*
 * Keeps a user name and phone in memory in a singleton created by its holder class, reads the
 * account id from XLinkDataRepo, and maps numeric identity document types to Chinese display
 * labels.
 */
package com.norbelia.rx_base;

import cn.aldevia.restful.XLinkDataRepo;

import com.norbelia.rx_base.utils.StringUtils;

import java.util.Map;

public class UserInfoManager {
    private String userName;
    private String userphone;

    public static class UserInfoHolder {
        private final static UserInfoManager instance = new UserInfoManager();
    }

    public static UserInfoManager getInstance() {
        return UserInfoHolder.instance;
    }

    public String getAccountId() {
        return XLinkDataRepo.getInstance().getMemberId();
    }

    public String getUserName() {
        return userName;
    }

    public String getUserphone() {
        return userphone;
    }

    /**
     * Input that StringUtils.isEmptyStr treats as empty is ignored and the previous value is kept;
     * setUserPhone below stores any value, including null.
     */
    public void setUserphone(String userphone) {
        if (StringUtils.isEmptyStr(userphone)) {
            return;
        }
        this.userphone = userphone;
    }

    /**
     * Follows the same empty-input rule as setUserphone.
     */
    public void setUserName(String userName) {
        if (StringUtils.isEmptyStr(userName)) {
            return;
        }
        this.userName = userName;
    }

    public void setUserPhone(String userphone) {
        this.userphone = userphone;
    }

    /**
     * Writes user_id into XLinkDataRepo as the member id only when isEmptyStr reports the event's
     * member_id as empty; a non-empty member_id leaves the repo untouched. Both entries are cast
     * to String, so a non-String value throws ClassCastException.
     */
    public void updateAccountId(Map<String, Object> eventData) {
        if (eventData == null) {
            return;
        }
        String memberId = (String) eventData.get("member_id");
        if (!StringUtils.isEmptyStr(memberId)) {
            return;
        }
        String userId = (String) eventData.get("user_id");
        XLinkDataRepo.getInstance().setMemberId(userId);
    }

    /**
     * Returns the label for idType values 1 to 12; for example, 2 gives the passport label 护照. Any
     * other value, including 0 and negatives, gives an empty string.
     */
    public String getCertificationName(int idType) {
        String certificationName = "";
        switch (idType) {
            case 1:
                certificationName = "身份证";
                break;
            case 2:
                certificationName = "护照";
                break;
            case 3:
                certificationName = "驾驶证";
                break;
            case 4:
                certificationName = "学生证";
                break;
            case 5:
                certificationName = "港澳通行证";
                break;
            case 6:
                certificationName = "入台证";
                break;
            case 7:
                certificationName = "军官证";
                break;
            case 8:
                certificationName = "台胞证";
                break;
            case 9:
                certificationName = "户口本";
                break;
            case 10:
                certificationName = "香港身份证";
                break;
            case 11:
                certificationName = "澳门身份证";
                break;
            case 12:
                certificationName = "台湾身份证";
                break;
            default:
                certificationName = "";
                break;
        }
        return certificationName;
    }
}
