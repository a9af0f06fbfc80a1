/*
 * Holds the settings for the root of a node tree (account, project, the root node itself and
 * display options) and flattens them into an Android Parcel. The root node is a NodeInfoBean
 * nested through writeParcelable, so that type must itself be Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.norbelia.sunacnode.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NodeRootIntentBean implements Parcelable {

    public static final Creator<NodeRootIntentBean> CREATOR = new Creator<NodeRootIntentBean>() {
        @Override
        public NodeRootIntentBean createFromParcel(Parcel in) {
            return new NodeRootIntentBean(in);
        }

        @Override
        public NodeRootIntentBean[] newArray(int size) {
            return new NodeRootIntentBean[size];
        }
    };
    private boolean queryRegion;
    private String accountId;
    private String projectId;
    private NodeInfoBean rootBean;
    private boolean multipleChoice;//是否多选
    private boolean showFaceState;//是否显示人脸绑定状态
    private int type;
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
    public boolean isQueryRegion() {
        return queryRegion;
    }

    public void setQueryRegion(boolean queryRegion) {
        this.queryRegion = queryRegion;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public NodeInfoBean getRootBean() {
        return rootBean;
    }

    public void setRootBean(NodeInfoBean rootBean) {
        this.rootBean = rootBean;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public NodeRootIntentBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here differs from NodeContentIntentBean: the boolean comes first and
        // type comes last. The constructor mirrors this class's own order, not that of the other
        // bean.
        dest.writeByte(this.queryRegion ? (byte) 1 : (byte) 0);
        dest.writeString(this.accountId);
        dest.writeString(this.projectId);
        // writeParcelable records the nested object's class name before its data. A null rootBean
        // is allowed and reads back as null.
        dest.writeParcelable(this.rootBean, flags);
        dest.writeByte(this.multipleChoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFaceState ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    protected NodeRootIntentBean(Parcel in) {
        this.queryRegion = in.readByte() != 0;
        this.accountId = in.readString();
        this.projectId = in.readString();
        // The class loader is needed to resolve the class name that writeParcelable stored;
        // without the app's loader, unmarshalling the nested bean can fail with a class-not-found
        // error.
        this.rootBean = in.readParcelable(NodeInfoBean.class.getClassLoader());
        this.multipleChoice = in.readByte() != 0;
        this.showFaceState = in.readByte() != 0;
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
