/*
 * Holds one person's details as read-only fields: personal data with sex, relationship and staff
 * type as integer codes, the face id and image URL, and the auth tree, scene list and auth type
 * map.
 */
package com.norbelia.zx_info.entry.response;

import com.norbelia.zx_info.entry.bean.AuthSceneBean;
import com.norbelia.zx_info.entry.bean.AuthUserBean;

import java.util.List;
import java.util.Map;

/**
 * 人员详情: personal data, the region tree with its checked nodes, the scene packages and the
 * auth type map (code "1".."9" to 1 on / 0 off).
 */
public class UserInfoResponseDTO {
    private String name;
    /**
     * sex, relationship and staffType are the kind of codes that OperationUtil turns into labels.
     */
    private int sex;
    private String phone;
    private int relationship;
    private int staffType;
    private int userType;
    private String faceId;
    private String faceUrl;
    private List<AuthUserBean> authTree;
    private List<AuthSceneBean> authSceneDtos;
    /**
     * Keys are strings, so a lookup must use "1" rather than 1. A missing key returns a null
     * Integer, and unboxing that to int throws.
     */
    private Map<String, Integer> authTypeMap;

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public int getRelationship() {
        return relationship;
    }

    public int getStaffType() {
        return staffType;
    }

    public int getUserType() {
        return userType;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public List<AuthUserBean> getAuthTree() {
        return authTree;
    }

    public List<AuthSceneBean> getAuthSceneDtos() {
        return authSceneDtos;
    }

    public Map<String, Integer> getAuthTypeMap() {
        return authTypeMap;
    }
}
