/*
 * Mutable id, name and number triple; every field has a getter and a setter, with ID starting at 0
 * and the strings at null.
 */
package jeez.pms.bean;

public class Organize {
    private int ID;
    private String Name;
    private String Number;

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

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }
}
