/*
 * Holds a toll entry's int ID and Name, each assigned through its own setter.
 */
package jeez.pms.bean;

public class ServiceToll {
    private int ID;
    private String Name;

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
