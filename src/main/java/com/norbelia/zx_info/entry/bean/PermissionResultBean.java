/*
 * Display holder for one line of a permission result: a title, a door string, a list of door
 * names, and a flag that tells whether the entry is a scene. It has no parcelling or comparison
 * logic.
 */
package com.norbelia.zx_info.entry.bean;

import java.util.ArrayList;

/**
 * @description:显示类
 */

public class PermissionResultBean {
    private boolean isScene;
    private String title;
    private String door;
    private ArrayList<String> listDoorName;

    public boolean isScene() {
        return isScene;
    }

    /**
     * The setter is named setScene but writes the isScene field, so its getter and setter pair as
     * isScene and setScene.
     */
    public void setScene(boolean scene) {
        isScene = scene;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public ArrayList<String> getListDoorName() {
        return listDoorName;
    }

    public void setListDoorName(ArrayList<String> listDoorName) {
        this.listDoorName = listDoorName;
    }
}
