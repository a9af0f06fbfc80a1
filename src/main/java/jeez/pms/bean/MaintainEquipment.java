/*
 * Serializable selectable equipment row: only IsSelected has a setter, so a caller can toggle
 * selection while the name and ID strings stay as received.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class MaintainEquipment implements Serializable {
    /**
     * An int rather than a boolean, and no range is enforced.
     */
    private int IsSelected;
    private String Name;
    private String EpuipMentPlanDateIDs;
    private String EquipmentArchivesID;

    public void setIsSelected(int IsSelected) {
        this.IsSelected = IsSelected;
    }

    public int getIsSelected() {
        return IsSelected;
    }

    public String getName() {
        return Name;
    }

    public String getEpuipMentPlanDateIDs() {
        return EpuipMentPlanDateIDs;
    }

    public String getEquipmentArchivesID() {
        return EquipmentArchivesID;
    }
}
