/*
 * Describes one house by name, number and integer ID. The number has a getter but no setter,
 * unlike the other two fields.
 */
package jeez.pms.bean;

public class HouseBean {
    private String Name;
    private String Number;
    private int ID;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getNumber() {
        return Number;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
