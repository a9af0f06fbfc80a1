/*
 * Pairs a display label with its integer code and parcels both, name first and then id, so lists
 * of choices can move between screens.
 */
package com.norbelia.zx_info.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A choice of a bottom select modal: the label shown and the code it stands for.
 */
public class LabelBean implements Parcelable {

    public static final Creator<LabelBean> CREATOR = new Creator<LabelBean>() {
        @Override
        public LabelBean createFromParcel(Parcel in) {
            return new LabelBean(in);
        }

        @Override
        public LabelBean[] newArray(int size) {
            return new LabelBean[size];
        }
    };
    private String name;
    private int id;

    /**
     * This is the only public constructor, and with no setters, name and id stay fixed after it.
     */
    public LabelBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Reads name and then id, the same order writeToParcel writes them. Both methods must keep
     * that order.
     */
    protected LabelBean(Parcel in) {
        this.name = in.readString();
        this.id = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
