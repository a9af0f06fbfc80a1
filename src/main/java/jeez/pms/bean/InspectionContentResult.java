/*
 * One item's result within an inspection: its value string, name, description, item ID and
 * attached files. Only the value can be read back here; the other fields can only be set.
 */
package jeez.pms.bean;

import java.util.List;

public class InspectionContentResult {
    private String RValue;
    private String Name;
    private String Description;
    private int ItemID;
    private List<Accessory> AccList;

    public String getRValue() {
        return RValue;
    }

    public void setRValue(String RValue) {
        this.RValue = RValue;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setItemID(int ItemID) {
        this.ItemID = ItemID;
    }

    public void setAccList(List<Accessory> AccList) {
        this.AccList = AccList;
    }
}
