package jeez.pms.bean;

public class LegacyParamArea {
    private int AreaId;
    private String ItemId;

    public void setAreaId(int AreaId) {
        this.AreaId = AreaId;
    }

    public void setItemId(String ItemId) {
        this.ItemId = ItemId;
    }
}
