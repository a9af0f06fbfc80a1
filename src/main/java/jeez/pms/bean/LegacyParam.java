/*
 * Mutable triple of build, area and item IDs with a getter and setter for each; unset IDs read as
 * 0, so a caller cannot tell an ID of 0 from one never set.
 */
package jeez.pms.bean;

public class LegacyParam {
    private int BuildId;
    private int AreaId;
    private int ItemId;

    public int getBuildId() {
        return BuildId;
    }

    public void setBuildId(int BuildId) {
        this.BuildId = BuildId;
    }

    public int getAreaId() {
        return AreaId;
    }

    public void setAreaId(int AreaId) {
        this.AreaId = AreaId;
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int ItemId) {
        this.ItemId = ItemId;
    }
}
