/*
 * Pairs an int ID with a Name through plain getters and setters; nothing is validated.
 */
package jeez.pms.bean;

public class WorkCase {
    private int ID;
    private String Name;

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
