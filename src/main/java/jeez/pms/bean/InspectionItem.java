/*
 * Read-only definition of one inspection item: item ID, name, type string, a stop flag, the IsM
 * flag, the RV string, and a record number kept as a string. Its boolean getters use the get
 * prefix rather than is.
 */
package jeez.pms.bean;

public class InspectionItem {
    private boolean IsStop;
    private int ItemID;
    private String Type;
    private String Name;
    private boolean IsM;
    private String RV;
    private String RecordNum;

    public boolean getIsStop() {
        return IsStop;
    }

    public int getItemID() {
        return ItemID;
    }

    public String getType() {
        return Type;
    }

    public String getName() {
        return Name;
    }

    public boolean getIsM() {
        return IsM;
    }

    public String getRV() {
        return RV;
    }

    public String getRecordNum() {
        return RecordNum;
    }
}
