package jeez.pms.bean;

public class LegacyAreabean {
    private int ID;
    private String Name;
    private String BuildDate;
    private int EmployeeID;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getBuildDate() {
        return BuildDate;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }
}
