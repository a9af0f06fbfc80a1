package jeez.pms.bean;

public class LegacyBaseItemBeam {
    private int ID;
    private String Name;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
