/*
 * Serializable legacy item with name, limit, safe period and ID, all read-only; Limit and
 * SafePeriod are plain strings, not parsed numbers or dates.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class LegacyItembean implements Serializable {
    private String Name;
    private String Limit;
    private String SafePeriod;
    private int ID;

    public String getName() {
        return Name;
    }

    public String getLimit() {
        return Limit;
    }

    public String getSafePeriod() {
        return SafePeriod;
    }

    public int getID() {
        return ID;
    }
}
