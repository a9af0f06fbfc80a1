package jeez.pms.bean;

public class ComplainType {
    private String Name;
    private int ID;

    public String getName() {
        return Name;
    }

    public int getID() {
        return ID;
    }
}
