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

    /** the name, as LegacyProjectActivity selects a spinner's item by the saved bill's name */
    @Override
    public String toString() {
        return Name;
    }
}
