/*
 * Value object for one node in a person's tree of selected regions. It carries ids, a name, a
 * path, a type string, two flags and a display name for the space. It can be parcelled, copied
 * field by field and compared on all nine fields. The Parcel constructor must read the fields in
 * the same order that writeToParcel writes them. AuthUserBean relies on this class when it
 * parcels, clones and compares its region tree.
 */
package com.norbelia.zx_info.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 人员对象已选区域树对象
 */

public class CheckedRegionBean implements Parcelable {
    private String regionId;
    private String parentId;
    private String projectId;
    private String name;
    private String path;
    private String type;
    private boolean hasChecked;//是否已获取到授权过：
    /**
     * Kept separate from hasChecked. Both flags are parcelled, cloned and compared.
     */
    private boolean hasAuth;

    private String pathName;//空间名称

    public CheckedRegionBean() {

    }

    /**
     * Reads the six strings first, then the two flags as bytes, then pathName, which is the same
     * order writeToParcel uses.
     */
    protected CheckedRegionBean(Parcel in) {
        this.regionId = in.readString();
        this.parentId = in.readString();
        this.projectId = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.type = in.readString();
        this.hasChecked = in.readByte() != 0;
        this.hasAuth = in.readByte() != 0;
        this.pathName = in.readString();
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHasChecked() {
        return hasChecked;
    }

    public void setHasChecked(boolean hasChecked) {
        this.hasChecked = hasChecked;
    }

    public boolean isHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(boolean hasAuth) {
        this.hasAuth = hasAuth;
    }


    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    /**
     * Builds the copy by hand. super.clone would throw, because this class does not implement
     * Cloneable. Every field is a String or a boolean, so copying the fields directly gives an
     * independent object.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        CheckedRegionBean bean = new CheckedRegionBean();
        bean.name = this.name;
        bean.hasChecked = this.hasChecked;
        bean.parentId = this.parentId;
        bean.path = this.path;
        bean.projectId = this.projectId;
        bean.regionId = this.regionId;
        bean.type = this.type;
        bean.hasAuth = this.hasAuth;
        bean.pathName = this.pathName;
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, not getClass, so a subclass instance with the same nine field values
        // compares equal.
        if (!(o instanceof CheckedRegionBean)) return false;
        CheckedRegionBean that = (CheckedRegionBean) o;
        return isHasChecked() == that.isHasChecked() &&
                isHasAuth() == that.isHasAuth() &&
                Objects.equals(getRegionId(), that.getRegionId()) &&
                Objects.equals(getParentId(), that.getParentId()) &&
                Objects.equals(getProjectId(), that.getProjectId()) &&
                Objects.equals(getName(), that.getName()) &&
                Objects.equals(getPath(), that.getPath()) &&
                Objects.equals(getType(), that.getType()) &&
                Objects.equals(getPathName(), that.getPathName());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the nine fields that equals compares, so equal regions always hash alike.
        return Objects.hash(getRegionId(), getParentId(), getProjectId(), getName(), getPath(), getType(), isHasChecked(), isHasAuth(), getPathName());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.regionId);
        dest.writeString(this.parentId);
        dest.writeString(this.projectId);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.type);
        // Each flag is written as 1 or 0. The constructor treats any nonzero byte as true.
        dest.writeByte((byte) (this.hasChecked ? 1 : 0));
        dest.writeByte((byte) (this.hasAuth ? 1 : 0));

        dest.writeString(this.pathName);
    }

    @Override
    public String toString() {
        return "CheckedRegionBean{" +
                "regionId='" + regionId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", type='" + type + '\'' +
                ", hasChecked=" + hasChecked +
                ", hasAuth=" + hasAuth +

                ", pathName='" + pathName + '\'' +

                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     * AuthUserBean.CREATOR_SPACETREE does the same work.
     */
    public static final Creator<CheckedRegionBean> CREATOR = new Creator<CheckedRegionBean>() {
        @Override
        public CheckedRegionBean createFromParcel(Parcel source) {
            return new CheckedRegionBean(source);
        }

        @Override
        public CheckedRegionBean[] newArray(int size) {
            return new CheckedRegionBean[size];
        }
    };
}
