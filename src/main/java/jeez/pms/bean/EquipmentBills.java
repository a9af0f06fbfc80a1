/*
 * Holds the list of EquipmentBill objects in the field Bill; getBill returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class EquipmentBills {
    private List<EquipmentBill> Bill;

    public List<EquipmentBill> getBill() {
        return Bill;
    }
}
