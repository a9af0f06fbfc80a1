/*
 * Serializable wrapper around the equipment list, returned by reference, so setting IsSelected on
 * returned rows edits the held list.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class MaintainEquipmentData implements Serializable {
    private List<MaintainEquipment> MaintainEquipment;

    public List<MaintainEquipment> getMaintainEquipment() {
        return MaintainEquipment;
    }
}
