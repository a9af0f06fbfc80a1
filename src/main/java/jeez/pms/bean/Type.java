/*
 * Serializable type entry that holds its own ID and Name together with the ID and name of the
 * large type it belongs to; every field can be read and written.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Type implements Serializable {
    private String Name;
    private String LargeTypeName;
    /**
     * LargeTypeID and LargeTypeName are set separately, and nothing here keeps the ID and the name
     * consistent with each other.
     */
    private int LargeTypeID;
    private int ID;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setLargeTypeName(String LargeTypeName) {
        this.LargeTypeName = LargeTypeName;
    }

    public String getLargeTypeName() {
        return LargeTypeName;
    }

    public void setLargeTypeID(int LargeTypeID) {
        this.LargeTypeID = LargeTypeID;
    }

    public int getLargeTypeID() {
        return LargeTypeID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }
}
