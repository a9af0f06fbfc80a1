package jeez.pms.bean;

public class LegacyParamBuild {
    private int BuildId;
    private String ItemId;

    public void setBuildId(int BuildId) {
        this.BuildId = BuildId;
    }

    public void setItemId(String ItemId) {
        this.ItemId = ItemId;
    }
}
