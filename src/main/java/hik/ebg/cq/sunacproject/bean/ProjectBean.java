/*
 * Project record passed between screens as a Parcelable. It has no setters, and its only
 * constructor reads from a Parcel, so code in this class creates instances only through CREATOR.
 */
package hik.ebg.cq.sunacproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One project the account may work in. Parcelable, so screens can take it (or a list of them) as
 * an extra or argument.
 */
public class ProjectBean implements Parcelable {

    /**
     * Parcelable requires CREATOR; Android calls it to rebuild one object from a Parcel, or to
     * allocate an array of the requested size.
     */
    public static final Creator<ProjectBean> CREATOR = new Creator<ProjectBean>() {
        @Override
        public ProjectBean createFromParcel(Parcel in) {
            return new ProjectBean(in);
        }

        @Override
        public ProjectBean[] newArray(int size) {
            return new ProjectBean[size];
        }
    };
    private String id;
    private String projectId;
    private String name;
    private int regionType;
    private String path;
    private String namePath;

    /**
     * Reads the fields in exactly the order writeToParcel writes them (id, projectId, name,
     * regionType, path, namePath); adding or moving a field on one side only would shift every
     * value after it.
     */
    protected ProjectBean(Parcel in) {
        this.id = in.readString();
        this.projectId = in.readString();
        this.name = in.readString();
        this.regionType = in.readInt();
        this.path = in.readString();
        this.namePath = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public int getRegionType() {
        return regionType;
    }

    public String getPath() {
        return path;
    }

    public String getNamePath() {
        return namePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.projectId);
        dest.writeString(this.name);
        dest.writeInt(this.regionType);
        dest.writeString(this.path);
        dest.writeString(this.namePath);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }
}
