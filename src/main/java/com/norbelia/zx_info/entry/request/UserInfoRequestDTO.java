/*
 * Request for one person's details, keyed by org, room, project and person id plus the big
 * category. Strings left unset stay null, and personBigCategory stays 0.
 */
package com.norbelia.zx_info.entry.request;

/**
 * 查询人员详情请求
 */
public class UserInfoRequestDTO {
    private String orgId;
    private String roomId;
    private String projectId;
    private String personId;
    private int personBigCategory;

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPersonBigCategory(int personBigCategory) {
        this.personBigCategory = personBigCategory;
    }
}
