/*
 * Authorization target that can be parcelled, deep-copied and compared by value. It can stand for
 * a person or a group: it carries an id, a path, a type, scene values and selection flags. It also
 * holds a nested list of members of the same type and the tree of regions selected for it.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * including both nested lists. clone rebuilds the whole nested structure, so editing a copy leaves
 * the source untouched.
 */
package com.norbelia.zx_info.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 授权对象
 */

public class AuthUserBean implements Parcelable, Cloneable {
    private boolean hasChecked;//是否选中
    private String name;
    private String parentId;
    private String path;
    private String projectId;
    private String regionId;
    private int type;

    /**
     * A separate selection flag next to hasChecked. The two are copied, parcelled and compared
     * independently.
     */
    private boolean selectAll;


    private int sceneType;//场景类型

    private ArrayList<AuthUserBean> list;//组织下人员列表

    /**
     * A separate int from sceneType. Both are parcelled, cloned and compared, but the class
     * relates them in no way.
     */
    private int scene;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Returns the stored ArrayList itself as a List. There is no copy, and it may be null.
     */
    public List<CheckedRegionBean> getSpaceTree() {
        return spaceTree;
    }

    public void setSpaceTree(ArrayList<CheckedRegionBean> spaceTree) {
        this.spaceTree = spaceTree;
    }

    private ArrayList<CheckedRegionBean> spaceTree;//人员对象已选区域树

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Replaces a null list with a new empty one, so callers can always add to the result. After
     * this call a bean that compared equal to one with a null list no longer does, because equals
     * treats a null list and an empty list as different.
     */
    public ArrayList<AuthUserBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(ArrayList<AuthUserBean> list) {
        this.list = list;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isHasChecked() {
        return hasChecked;
    }

    public void setHasChecked(boolean hasChecked) {
        this.hasChecked = hasChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Leaves every field at its Java default. clone relies on it to start the copy.
     */
    public AuthUserBean() {

    }


    /**
     * The write order must match the Parcel constructor exactly. A Parcel has no field names, so
     * moving one write without moving its read shifts every value that follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.hasChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.parentId);
        dest.writeString(this.path);
        dest.writeString(this.projectId);
        dest.writeString(this.regionId);
        dest.writeInt(this.type);
        dest.writeByte(this.selectAll ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sceneType);
        // writeTypedList also accepts a null list, and createTypedArrayList then reads it back as
        // null. A missing nested list therefore survives the round trip as null, not as an empty
        // list.
        dest.writeTypedList(this.list);
        dest.writeTypedList(this.spaceTree);
        dest.writeInt(this.scene);

    }

    protected AuthUserBean(Parcel in) {
        this.hasChecked = in.readByte() != 0;
        this.name = in.readString();
        this.parentId = in.readString();
        this.path = in.readString();
        this.projectId = in.readString();
        this.regionId = in.readString();
        this.type = in.readInt();
        this.selectAll = in.readByte() != 0;
        this.sceneType = in.readInt();
        // Rebuilds members recursively through this class's own CREATOR, so nested members of any
        // depth come back as new objects.
        this.list = in.createTypedArrayList(AuthUserBean.CREATOR);
        // createTypedArrayList needs a Creator for the element type. CREATOR_SPACETREE builds
        // CheckedRegionBean objects the same way that class's own CREATOR does.
        this.spaceTree = in.createTypedArrayList(AuthUserBean.CREATOR_SPACETREE);
        this.scene = in.readInt();
    }

    public static final Creator<AuthUserBean> CREATOR = new Creator<AuthUserBean>() {
        @Override
        public AuthUserBean createFromParcel(Parcel source) {
            return new AuthUserBean(source);
        }

        @Override
        public AuthUserBean[] newArray(int size) {
            return new AuthUserBean[size];
        }
    };

    public static final Creator<CheckedRegionBean> CREATOR_SPACETREE = new Creator<CheckedRegionBean>() {
        @Override
        public CheckedRegionBean createFromParcel(Parcel source) {
            return new CheckedRegionBean(source);
        }

        @Override
        public CheckedRegionBean[] newArray(int size) {
            return new CheckedRegionBean[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the copy by hand instead of calling super.clone. Scalars and strings are copied, and
     * every nested member and region is cloned one by one. For example, a bean with two members,
     * each holding one region, gives three new AuthUserBean objects and two new CheckedRegionBean
     * objects. A null list stays null, because the field is read directly and not through getList.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AuthUserBean userBean = new AuthUserBean();
        userBean.name = this.name;
        userBean.hasChecked = this.hasChecked;
        userBean.parentId = this.parentId;
        userBean.path = this.path;
        userBean.projectId = this.projectId;
        userBean.regionId = this.regionId;
        userBean.sceneType = this.sceneType;
        userBean.selectAll = this.selectAll;
        userBean.scene = this.scene;
        userBean.type = this.type;
        if (this.list != null) {
            ArrayList<AuthUserBean> newList = new ArrayList<>();
            for (int i = 0; i < this.list.size(); i++) {
                newList.add((AuthUserBean) this.list.get(i).clone());
            }
            userBean.list = newList;
        }

        if(this.spaceTree!=null){
            ArrayList<CheckedRegionBean> checkedRegionBeans=new ArrayList<>();
            for (int i=0;i<this.spaceTree.size();i++){
                checkedRegionBeans.add((CheckedRegionBean) this.spaceTree.get(i).clone());
            }
            userBean.spaceTree=checkedRegionBeans;
        }
        return userBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance is never equal to a plain AuthUserBean.
        if (o == null || getClass() != o.getClass()) return false;

        AuthUserBean that = (AuthUserBean) o;
        // The list and spaceTree comparisons use ArrayList equality element by element, which
        // recurses into nested members and regions.
        return hasChecked == that.hasChecked &&
                type == that.type &&
                selectAll == that.selectAll &&
                sceneType == that.sceneType &&
                scene == that.scene &&
                Objects.equals(name, that.name) &&
                Objects.equals(parentId, that.parentId) &&
                Objects.equals(path, that.path) &&
                Objects.equals(projectId, that.projectId) &&
                Objects.equals(regionId, that.regionId) &&
                Objects.equals(list, that.list) &&
                Objects.equals(spaceTree, that.spaceTree);
    }

    @Override
    public int hashCode() {

        // spaceTree is left out of the hash. Equal objects still hash alike, because every hashed
        // field is also compared in equals.
        return Objects.hash(hasChecked, name, parentId, path, projectId, regionId, type, selectAll, sceneType, list, scene);
    }

    @Override
    public String toString() {
        // Includes both nested lists, so the output grows with the depth and size of the member
        // tree.
        return "AuthUserBean{" +
                "hasChecked=" + hasChecked +
                ", name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                ", path='" + path + '\'' +
                ", projectId='" + projectId + '\'' +
                ", regionId='" + regionId + '\'' +
                ", type=" + type +
                ", selectAll=" + selectAll +
                ", sceneType=" + sceneType +
                ", scene=" + scene +
                ", list=" + list +
                ", spaceTree=" + spaceTree +
                '}';
    }
}
