/*
 * Parcelable summary of one person: ids for the person, project, room and organization, a name, an
 * organization-or-space name, and two int values, hasFace and a category. writeToParcel and the
 * Parcel constructor handle the eight fields in one fixed order, and that order is the whole
 * contract between them. The class has no equals, clone or validation. Unset strings travel as
 * null and ints as 0.
 */
package com.norbelia.zx_info.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人员信息
 */

public class PersonInfoBean implements Parcelable {
    /**
     * An int, not a boolean, so it is written and read with writeInt and readInt, not as a byte.
     */
    private int hasFace;
    private String orgId;
    private String orgOrSpaceName;
    /**
     * A numeric category code. The class does not define its values.
     */
    private int personBigCategory;
    private String personId;
    private String personName;
    private String projectId;
    private String roomId;

    public int getHasFace() {
        return hasFace;
    }

    public void setHasFace(int hasFace) {
        this.hasFace = hasFace;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgOrSpaceName() {
        return orgOrSpaceName;
    }

    public void setOrgOrSpaceName(String orgOrSpaceName) {
        this.orgOrSpaceName = orgOrSpaceName;
    }

    public int getPersonBigCategory() {
        return personBigCategory;
    }

    public void setPersonBigCategory(int personBigCategory) {
        this.personBigCategory = personBigCategory;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    /**
     * The order is int, two strings, int, then four strings. The constructor must follow it
     * exactly, or later fields receive the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hasFace);
        dest.writeString(this.orgId);
        dest.writeString(this.orgOrSpaceName);
        dest.writeInt(this.personBigCategory);
        dest.writeString(this.personId);
        dest.writeString(this.personName);
        dest.writeString(this.projectId);
        dest.writeString(this.roomId);
    }

    /**
     * Creates a bean with all strings null and both ints 0, to be filled through the setters.
     */
    public PersonInfoBean() {
    }

    /**
     * Mirrors writeToParcel one field at a time. Adding a field means adding it at the same
     * position in both methods.
     */
    protected PersonInfoBean(Parcel in) {
        this.hasFace = in.readInt();
        this.orgId = in.readString();
        this.orgOrSpaceName = in.readString();
        this.personBigCategory = in.readInt();
        this.personId = in.readString();
        this.personName = in.readString();
        this.projectId = in.readString();
        this.roomId = in.readString();
    }

    /**
     * Android uses this to rebuild beans and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<PersonInfoBean> CREATOR = new Parcelable.Creator<PersonInfoBean>() {
        @Override
        public PersonInfoBean createFromParcel(Parcel source) {
            return new PersonInfoBean(source);
        }

        @Override
        public PersonInfoBean[] newArray(int size) {
            return new PersonInfoBean[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
