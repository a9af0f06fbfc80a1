package jeez.pms.bean;

public class LegacyParam {
    private int BuildId;
    private int AreaId;
    private String ItemId;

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

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String ItemId) {
        this.ItemId = ItemId;
    }
}
