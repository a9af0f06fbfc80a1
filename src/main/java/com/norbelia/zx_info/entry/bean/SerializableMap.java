/*
 * Carries a map from String keys to Integer values across Android parcels. writeToParcel writes
 * the entry count and then each key followed by its value. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order into a new HashMap, so the two must change together.
 */
package com.norbelia.zx_info.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SerializableMap implements Parcelable {

    private Map<String, Integer> targetMap;

    public Map<String, Integer> getTargetMap() {
        return targetMap;
    }

    public void setTargetMap(Map<String, Integer> targetMap) {
        this.targetMap = targetMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how many key/value pairs follow and can size
        // the HashMap to match.
        dest.writeInt(targetMap.size());
        for (Map.Entry<String, Integer> entry : targetMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    public SerializableMap() {
    }

    protected SerializableMap(Parcel in) {
        int size = in.readInt();
        targetMap = new HashMap<String, Integer>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // writeValue tags each value with its type, which lets readValue restore an Integer,
            // or null if a null was written.
            Integer value = (Integer) in.readValue(Integer.class.getClassLoader());
            targetMap.put(key, value);
        }
    }

    public static final Creator<SerializableMap> CREATOR = new Creator<SerializableMap>() {
        @Override
        public SerializableMap createFromParcel(Parcel source) {
            return new SerializableMap(source);
        }

        @Override
        public SerializableMap[] newArray(int size) {
            return new SerializableMap[size];
        }
    };
}
