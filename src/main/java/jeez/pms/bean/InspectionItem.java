package jeez.pms.bean;

public class InspectionItem {
    private boolean IsStop;
    private String ItemID;
    private String Type;
    private String Name;
    private String IsM;
    private String RV;
    private String RecordNum;

    public boolean getIsStop() {
        return IsStop;
    }

    public String getItemID() {
        return ItemID;
    }

    public String getType() {
        return Type;
    }

    public String getName() {
        return Name;
    }

    public String getIsM() {
        return IsM;
    }

    public String getRV() {
        return RV;
    }

    public String getRecordNum() {
        return RecordNum;
    }
}
