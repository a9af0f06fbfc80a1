package jeez.pms.bean;

public class User {
    private String ID;
    private String Name;
    private String Number;
    private String PinYin;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getNumber() {
        return Number;
    }

    public String getPinYin() {
        return PinYin;
    }
}
