/*
 * Read-only detail of one equipment record: nested materials, accessories and opinions, two
 * identifiers, a bill number, dates, failure and repair text, and the equipment's name and
 * position. No field has a setter, so values come only from code that writes the fields directly,
 * and unset ones read as null or 0.
 */
package jeez.pms.bean;

public class EquipmentDetail {
    /**
     * Each of the three nested holders may be null, so callers must check it before reading into
     * it.
     */
    private Materials Materials;
    private Accessories Accessories;
    private Opinions Opinions;
    /**
     * Id and CheckMsgID are separate numbers; both default to 0 when not filled.
     */
    private int Id;
    private int CheckMsgID;
    private String BillNo;
    /**
     * Begin, end and failure dates are text, not date types, so ordering them needs parsing.
     */
    private String BeginDate;
    private String EndDate;
    private String FailureTime;
    private String FailureContent;
    private String Reason;
    private String RepairContent;
    private String Desc;
    private String Dealer;
    private String FailureType;
    private String MaintainCompany;
    /**
     * MaintainAmount is a String, so arithmetic on it requires parsing and handling of non-numeric
     * text.
     */
    private String MaintainAmount;
    private String EmployeeName;
    private String EquipmentName;
    private String EquipmentPosition;
    /**
     * CanCheck is an int, not a boolean; nothing here gives meaning to its values, and it defaults
     * to 0.
     */
    private int CanCheck;

    public Materials getMaterials() {
        return Materials;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public Opinions getOpinions() {
        return Opinions;
    }

    public int getId() {
        return Id;
    }

    public int getCheckMsgID() {
        return CheckMsgID;
    }

    public String getBillNo() {
        return BillNo;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getFailureTime() {
        return FailureTime;
    }

    public String getFailureContent() {
        return FailureContent;
    }

    public String getReason() {
        return Reason;
    }

    public String getRepairContent() {
        return RepairContent;
    }

    public String getDesc() {
        return Desc;
    }

    public String getDealer() {
        return Dealer;
    }

    public String getFailureType() {
        return FailureType;
    }

    public String getMaintainCompany() {
        return MaintainCompany;
    }

    public String getMaintainAmount() {
        return MaintainAmount;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getEquipmentName() {
        return EquipmentName;
    }

    public String getEquipmentPosition() {
        return EquipmentPosition;
    }

    public int getCanCheck() {
        return CanCheck;
    }
}
