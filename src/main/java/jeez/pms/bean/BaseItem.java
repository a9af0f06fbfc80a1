/*
 * Holds a Type code, a Name and a string ID, each read-only through getters.
 */
package jeez.pms.bean;

public class BaseItem {
    private int Type;
    private String Name;
    private String ID;

    public int getType() {
        return Type;
    }

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }
}
