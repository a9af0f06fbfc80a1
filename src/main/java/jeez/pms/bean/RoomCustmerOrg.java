/*
 * Holds an organization's name, its int ID and its Communities, read through getComunities.
 */
package jeez.pms.bean;

public class RoomCustmerOrg {
    private String Name;
    private int ID;
    private Communities Comunities;

    public String getName() {
        return Name;
    }

    public int getID() {
        return ID;
    }

    public Communities getComunities() {
        return Comunities;
    }
}
