/*
 * Holds one tree row and carries it between screens as a Parcelable. writeToParcel writes the
 * fields and the Parcel constructor reads them back in the same order, with each boolean stored as
 * one byte. The two lists must always change together, because the parcel carries no field names.
 */
package com.norbelia.sunacnode.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the org/space tree: a project, an org or space node, or a person living or working
 * there. A "turn" node is a leaf of the node list: it opens a person page or is picked itself.
 */
public class NodeInfoBean implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild beans, and it calls the protected
     * Parcel constructor to do so.
     */
    public static final Creator<NodeInfoBean> CREATOR = new Creator<NodeInfoBean>() {
        @Override
        public NodeInfoBean createFromParcel(Parcel in) {
            return new NodeInfoBean(in);
        }

        @Override
        public NodeInfoBean[] newArray(int size) {
            return new NodeInfoBean[size];
        }
    };
    private String id;
    private String name;
    private int type;
    private String projectId;
    private int ifProject;//0节点 ，1项目
    private int regionType;
    private String regionId;
    private String path;
    private String namePath;
    /**
     * turn and the person, room, org and face fields below have no setters, so within this class
     * they change only through the Parcel constructor.
     */
    private boolean turn;
    private String personId;
    private String personName;
    private String roomId;
    private String orgId;
    private String orgOrSpaceName;
    private int hasFace;
    /**
     * selected is screen state, but it is parcelled too, so a bean passed to another screen keeps
     * its checked mark.
     */
    private boolean selected;

    /**
     * The no-argument constructor leaves every string null, every int 0 and both booleans false.
     */
    public NodeInfoBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setNamePath(String namePath) {
        this.namePath = namePath;
    }

    public boolean isTurn() {
        return turn;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgOrSpaceName() {
        return orgOrSpaceName;
    }

    public int getHasFace() {
        return hasFace;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The order here is the whole format: 17 values, with strings written by writeString, ints by
     * writeInt and the two booleans as a byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.projectId);
        dest.writeInt(this.ifProject);
        dest.writeInt(this.regionType);
        dest.writeString(this.regionId);
        dest.writeString(this.path);
        dest.writeString(this.namePath);
        // true is written as byte 1 and false as 0. Reading treats any nonzero byte as true.
        dest.writeByte(this.turn ? (byte) 1 : (byte) 0);
        dest.writeString(this.personId);
        dest.writeString(this.personName);
        dest.writeString(this.roomId);
        dest.writeString(this.orgId);
        dest.writeString(this.orgOrSpaceName);
        dest.writeInt(this.hasFace);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must follow writeToParcel exactly. Swapping two reads of the same kind, such as
     * regionId and path, would quietly mix the values, while a mismatched kind would shift every
     * later field.
     */
    protected NodeInfoBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.projectId = in.readString();
        this.ifProject = in.readInt();
        this.regionType = in.readInt();
        this.regionId = in.readString();
        this.path = in.readString();
        this.namePath = in.readString();
        this.turn = in.readByte() != 0;
        this.personId = in.readString();
        this.personName = in.readString();
        this.roomId = in.readString();
        this.orgId = in.readString();
        this.orgOrSpaceName = in.readString();
        this.hasFace = in.readInt();
        this.selected = in.readByte() != 0;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
