/*
 * Serializable, read-only announce record. All nine fields have getters and none has a setter, so
 * no method of this class changes its values.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Announce implements Serializable {
    private String Name;
    private String Content;
    private String Employee;
    private int AnnounceID;
    private int EmployeeID;
    private int AccessoriesID;
    private String OaImportance;
    /**
     * Time is a String, not a date type, so any parsing or ordering is left to the caller.
     */
    private String Time;
    private String OaAnnounceType;

    public String getName() {
        return Name;
    }

    public String getContent() {
        return Content;
    }

    public String getEmployee() {
        return Employee;
    }

    public int getAnnounceID() {
        return AnnounceID;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public String getOaImportance() {
        return OaImportance;
    }

    public String getTime() {
        return Time;
    }

    public String getOaAnnounceType() {
        return OaAnnounceType;
    }
}
