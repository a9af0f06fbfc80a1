/*
 * Request body for saving a person's access rights. It holds three string lists (the chosen
 * regions, the auth type codes switched on and the scene packages) plus the ids for the person,
 * org, room and project. It has setters only.
 */
package com.norbelia.zx_info.entry.request;

import java.util.List;

/**
 * 保存人员授权: the regions and scene packages chosen and the auth type codes switched on.
 */
public class SavePersonAuthRequestDTO {
    private List<String> authRegionIds;
    private List<String> authResList;
    private List<String> sceneIdList;
    private String orgId;
    /**
     * personBigCategory is a plain int, so it stays 0 if never set, while the id strings and lists
     * stay null.
     */
    private int personBigCategory;
    private String personId;
    private String roomId;
    private String projectId;

    public void setAuthRegionIds(List<String> authRegionIds) {
        this.authRegionIds = authRegionIds;
    }

    public void setAuthResList(List<String> authResList) {
        this.authResList = authResList;
    }

    public void setSceneIdList(List<String> sceneIdList) {
        this.sceneIdList = sceneIdList;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPersonBigCategory(int personBigCategory) {
        this.personBigCategory = personBigCategory;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
