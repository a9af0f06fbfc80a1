/*
 * Getter-only pair of Name and ID, where ID is a String.
 */
package jeez.pms.bean;

public class CultrueDegreee {
    private String Name;
    private String ID;

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }
}
