package jeez.pms.bean;

import java.io.Serializable;

public class CommonItem implements Serializable {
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

    /** the name, as a spinner row shows it and the screens select an item by (ComplainActivity.setSpinnerItemSelectedByValue) */
    @Override
    public String toString() {
        return Name;
    }
}
