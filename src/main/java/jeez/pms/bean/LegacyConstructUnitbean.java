package jeez.pms.bean;

public class LegacyConstructUnitbean {
    private String Name;
    private String ID;

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }
}
