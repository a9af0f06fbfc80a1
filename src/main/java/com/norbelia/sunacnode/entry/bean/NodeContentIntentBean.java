/*
 * Holds the settings for one node-content screen (type, account, current node, project, a project
 * flag and three boolean options) and flattens them into an Android Parcel so they can be passed
 * between components. Parcel data is positional, so writeToParcel and the Parcel constructor must
 * handle the fields in the same order. The framework rebuilds instances through CREATOR.
 */
package com.norbelia.sunacnode.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NodeContentIntentBean implements Parcelable {

    /**
     * Parcelable requires a public static field named CREATOR, which the framework looks up by
     * name; createFromParcel delegates to the Parcel constructor, and newArray backs typed array
     * reads.
     */
    public static final Creator<NodeContentIntentBean> CREATOR = new Creator<NodeContentIntentBean>() {
        @Override
        public NodeContentIntentBean createFromParcel(Parcel in) {
            return new NodeContentIntentBean(in);
        }

        @Override
        public NodeContentIntentBean[] newArray(int size) {
            return new NodeContentIntentBean[size];
        }
    };
    private int type;
    private String accountId;
    private String currentId;
    private String projectId;
    private int ifProject;
    private boolean queryRegion;
    private boolean multipleChoice;//是否支持多选
    private boolean showFaceState;//是否显示人脸绑定状态

    public boolean isShowFaceState() {
        return showFaceState;
    }

    public void setShowFaceState(boolean showFaceState) {
        this.showFaceState = showFaceState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public int getIfProject() {
        return ifProject;
    }

    public void setIfProject(int ifProject) {
        this.ifProject = ifProject;
    }

    public boolean isQueryRegion() {
        return queryRegion;
    }

    public void setQueryRegion(boolean queryRegion) {
        this.queryRegion = queryRegion;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public NodeContentIntentBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is int, three strings, int, then three booleans; the constructor below reads
        // in exactly this sequence, so reordering or adding a field on only one side shifts every
        // later read.
        dest.writeInt(this.type);
        dest.writeString(this.accountId);
        dest.writeString(this.currentId);
        dest.writeString(this.projectId);
        dest.writeInt(this.ifProject);
        // Each boolean goes out as a single byte 1 or 0 and is read back as "byte != 0".
        dest.writeByte(this.queryRegion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.multipleChoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFaceState ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step by step; a null string written by writeString reads back as null,
     * so unset ids survive the round trip unchanged.
     */
    protected NodeContentIntentBean(Parcel in) {
        this.type = in.readInt();
        this.accountId = in.readString();
        this.currentId = in.readString();
        this.projectId = in.readString();
        this.ifProject = in.readInt();
        this.queryRegion = in.readByte() != 0;
        this.multipleChoice = in.readByte() != 0;
        this.showFaceState = in.readByte() != 0;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
