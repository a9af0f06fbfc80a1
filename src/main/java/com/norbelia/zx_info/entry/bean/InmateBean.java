/*
 * Parcelable record for one co-resident of a room: ids for the person, their face picture and the
 * related person, a face URL, a name, project and room ids, and int codes for relationship,
 * identity type and sex. writeToParcel and the Parcel constructor handle the ten fields in one
 * fixed sequence, with ints placed between strings. Any field added to one of them must be added
 * at the same position in the other. It is a plain carrier, with no equals or copy logic.
 */
package com.norbelia.zx_info.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 入住信息
 */

public class InmateBean implements Parcelable {
    private String conhabitId;//同住人ID
	private String facePicId;//人脸ID
	private String faceUrl;//人脸URL
	private String name;//同住人姓名
	private String projectId;//项目ID
	private String relatedPersonId;//入住关联人员ID
	/**
	 * A numeric code. The class does not define the meaning of any value.
	 */
	private int relationShip;//租客关系
	private String roomId;//房间ID
	private int userType;//身份类型
	/**
	 * An int code with no values defined in this class. It is parcelled last.
	 */
	private int sex;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getConhabitId() {
        return conhabitId;
    }

    public void setConhabitId(String conhabitId) {
        this.conhabitId = conhabitId;
    }

    public String getFacePicId() {
        return facePicId;
    }

    public void setFacePicId(String facePicId) {
        this.facePicId = facePicId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRelatedPersonId() {
        return relatedPersonId;
    }

    public void setRelatedPersonId(String relatedPersonId) {
        this.relatedPersonId = relatedPersonId;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Ints sit between strings: relationShip comes after relatedPersonId, and userType and sex
     * come after roomId. If roomId and relationShip were swapped here but not in the constructor,
     * the reads would go out of alignment and produce wrong values or fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.conhabitId);
        dest.writeString(this.facePicId);
        dest.writeString(this.faceUrl);
        dest.writeString(this.name);
        dest.writeString(this.projectId);
        dest.writeString(this.relatedPersonId);
        dest.writeInt(this.relationShip);
        dest.writeString(this.roomId);
        dest.writeInt(this.userType);
        dest.writeInt(this.sex);
    }

    /**
     * Leaves strings null and ints 0.
     */
    public InmateBean() {
    }

    /**
     * Must read in exactly the order writeToParcel wrote, field by field.
     */
    protected InmateBean(Parcel in) {
        this.conhabitId = in.readString();
        this.facePicId = in.readString();
        this.faceUrl = in.readString();
        this.name = in.readString();
        this.projectId = in.readString();
        this.relatedPersonId = in.readString();
        this.relationShip = in.readInt();
        this.roomId = in.readString();
        this.userType = in.readInt();
        this.sex = in.readInt();
    }

    /**
     * Android calls this to rebuild single beans and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<InmateBean> CREATOR = new Parcelable.Creator<InmateBean>() {
        @Override
        public InmateBean createFromParcel(Parcel source) {
            return new InmateBean(source);
        }

        @Override
        public InmateBean[] newArray(int size) {
            return new InmateBean[size];
        }
    };

    /**
     * Returns 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
