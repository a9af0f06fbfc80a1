/*
 * Plain holder for one authorization scene: its name, a numeric scene type, a uuid, an int checked
 * marker and the tree of selected regions. Unlike the other authorization beans, it has no
 * Parcelable, clone or equals support, so it cannot be put into a Parcel directly.
 */
package com.norbelia.zx_info.entry.bean;

import java.util.ArrayList;

public class AuthSceneBean {

    /**
     * Stored as an int, not a boolean. The class gives no meaning to any particular value.
     */
    private int checked;
    private String sceneName;
    private int sceneType;
    private ArrayList<CheckedRegionBean> spaceTree;
    private String uuid;


    public ArrayList<CheckedRegionBean> getSpaceTree() {
        return spaceTree;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later are visible through
     * getSpaceTree.
     */
    public void setSpaceTree(ArrayList<CheckedRegionBean> spaceTree) {
        this.spaceTree = spaceTree;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
