/*
 * Serializable, read-only record of a legacy area: ID, name, build date as a string, and an
 * employee ID, with getters only.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class LegacyAreabean implements Serializable {
    private int ID;
    private String Name;
    private String BuildDate;
    private int EmployeeID;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getBuildDate() {
        return BuildDate;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }
}
