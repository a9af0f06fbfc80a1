/*
 * Build and item ID pair with setters only, shaped like LegacyParamArea with BuildId in place of
 * AreaId.
 */
package jeez.pms.bean;

public class LegacyParamBuild {
    private int BuildId;
    private int ItemId;

    public void setBuildId(int BuildId) {
        this.BuildId = BuildId;
    }

    public void setItemId(int ItemId) {
        this.ItemId = ItemId;
    }
}
