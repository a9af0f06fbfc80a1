/*
 * Describes one large type by a name and an integer ID, both readable and settable.
 */
package jeez.pms.bean;

public class LargeType {
    private String Name;
    private int ID;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
