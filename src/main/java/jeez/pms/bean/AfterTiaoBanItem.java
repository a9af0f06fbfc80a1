package jeez.pms.bean;

/**
 * Read-only item holding a String ID and a Name.
 */
public class AfterTiaoBanItem {
    private String ID;
    private String Name;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
