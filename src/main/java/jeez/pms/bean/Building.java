/*
 * Describes a building by name, id and number, plus its organization's id, name and number, all
 * read-only. It is Serializable without a serialVersionUID, so the JVM derives one from the class
 * shape.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Building implements Serializable {
    private String Name;
    private int ID;
    private String Number;
    private int OrgID;
    private String OrgName;
    private String OrgNumber;

    public String getName() {
        return Name;
    }

    public int getID() {
        return ID;
    }

    public String getNumber() {
        return Number;
    }

    public int getOrgID() {
        return OrgID;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getOrgNumber() {
        return OrgNumber;
    }
}
