/*
 * One standard item with ScanTypeID, Name, Value, Result, Description, an IsM flag and RV. Result,
 * Value, Name and Description can be set, while the others are read-only.
 */
package jeez.pms.bean;

public class Standard {
    private int ScanTypeID;
    private String Result;
    private String Value;
    private String Name;
    private boolean IsM;
    private String RV;
    private String Description;

    public int getScanTypeID() {
        return ScanTypeID;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getResult() {
        return Result;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }

    public String getValue() {
        return Value;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    /**
     * The boolean getter's name comes from putting is in front of the field name IsM, which gives
     * isIsM.
     */
    public boolean isIsM() {
        return IsM;
    }

    public String getRV() {
        return RV;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }
}
