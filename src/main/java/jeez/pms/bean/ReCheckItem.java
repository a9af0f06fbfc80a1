/*
 * Nests recheck items: each has a name and an int ID, and holds further ReCheckItem entries both
 * through a ReCheckItems wrapper and a direct List field.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class ReCheckItem implements Serializable {
    private String Name;
    private int ID;
    private ReCheckItems ReCheckItems;
    private List<ReCheckItem> List;

    public String getName() {
        return Name;
    }

    public int getID() {
        return ID;
    }

    public ReCheckItems getReCheckItems() {
        return ReCheckItems;
    }

    public List<ReCheckItem> getList() {
        return List;
    }
}
