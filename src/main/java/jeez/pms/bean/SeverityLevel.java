/*
 * Serializable severity entry with an ID, a Name and a ResponseDays count. ResponseDays has no
 * setter, so it reads 0 unless a direct field write fills it.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class SeverityLevel implements Serializable {
    private int ResponseDays;
    private int ID;
    private String Name;

    public int getResponseDays() {
        return ResponseDays;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
