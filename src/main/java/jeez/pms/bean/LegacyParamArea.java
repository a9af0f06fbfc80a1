/*
 * Area and item ID pair with setters only; nothing here reads the values back.
 */
package jeez.pms.bean;

public class LegacyParamArea {
    private int AreaId;
    private int ItemId;

    public void setAreaId(int AreaId) {
        this.AreaId = AreaId;
    }

    public void setItemId(int ItemId) {
        this.ItemId = ItemId;
    }
}
