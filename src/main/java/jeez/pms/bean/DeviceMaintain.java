/*
 * Maintenance record for one device job: plan number and id, maintenance type, device and device
 * type, plan date, start and end times, explanation, status texts, MaintainItems, Materials and an
 * approval status. Values are mostly strings, dates and times included, with no parsing or checks
 * in this class. Submit is the only setter-only field, a dozen fields are getter-only, and the
 * rest have both.
 */
package jeez.pms.bean;

public class DeviceMaintain {
    private String Content;
    private int EmployeeID;
    private int MsgID;
    private int RecorderID;
    /**
     * A String and getter-only, unlike the int PlanId and MsgID, so it cannot be set through this
     * class.
     */
    private String Id;
    private String EquipmentArchivesID;
    /**
     * EpuipMentPlanDateID (read/write) and the getter-only EpuipMentPlanDate string are separate,
     * so setting the id leaves the date text unchanged.
     */
    private int EpuipMentPlanDateID;
    private String Plannum;
    private int PlanId;
    /**
     * Maintaintype and MaintaintypeId are set independently, so the text need not match the id.
     */
    private String Maintaintype;
    private int MaintaintypeId;
    private String Devicetype;
    private String Device;
    /**
     * Plandate, Starttime and Endtime are free text; start is not checked to precede end.
     */
    private String Plandate;
    private String Starttime;
    private String Endtime;
    private String Explain;
    /**
     * Completestatus and Checkstatus are getter-only strings, null unless filled by something
     * other than this class's methods.
     */
    private String Completestatus;
    private String Checkstatus;
    /**
     * Read through getNorstatus; defaults to false.
     */
    private boolean Norstatus;
    private String Maintainname;
    private String CurrentMaintian;
    /**
     * MaintainItems and Materials are getter-only nested holders, null unless filled by something
     * other than this class's methods.
     */
    private MaintainItems MaintainItems;
    private int AproveStatusID;
    /**
     * Setter-only flag defaulting to false.
     */
    private boolean Submit;
    private Materials Materials;
    private String EpuipMentPlanDate;

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public int getMsgID() {
        return MsgID;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public int getRecorderID() {
        return RecorderID;
    }

    public String getId() {
        return Id;
    }

    public String getEquipmentArchivesID() {
        return EquipmentArchivesID;
    }

    public void setEquipmentArchivesID(String EquipmentArchivesID) {
        this.EquipmentArchivesID = EquipmentArchivesID;
    }

    public int getEpuipMentPlanDateID() {
        return EpuipMentPlanDateID;
    }

    public void setEpuipMentPlanDateID(int EpuipMentPlanDateID) {
        this.EpuipMentPlanDateID = EpuipMentPlanDateID;
    }

    public String getPlannum() {
        return Plannum;
    }

    public void setPlannum(String Plannum) {
        this.Plannum = Plannum;
    }

    public int getPlanId() {
        return PlanId;
    }

    public void setPlanId(int PlanId) {
        this.PlanId = PlanId;
    }

    public String getMaintaintype() {
        return Maintaintype;
    }

    public void setMaintaintype(String Maintaintype) {
        this.Maintaintype = Maintaintype;
    }

    public int getMaintaintypeId() {
        return MaintaintypeId;
    }

    public void setMaintaintypeId(int MaintaintypeId) {
        this.MaintaintypeId = MaintaintypeId;
    }

    public String getDevicetype() {
        return Devicetype;
    }

    public void setDevicetype(String Devicetype) {
        this.Devicetype = Devicetype;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String Device) {
        this.Device = Device;
    }

    public String getPlandate() {
        return Plandate;
    }

    public void setPlandate(String Plandate) {
        this.Plandate = Plandate;
    }

    public String getStarttime() {
        return Starttime;
    }

    public void setStarttime(String Starttime) {
        this.Starttime = Starttime;
    }

    public String getEndtime() {
        return Endtime;
    }

    public void setEndtime(String Endtime) {
        this.Endtime = Endtime;
    }

    public String getExplain() {
        return Explain;
    }

    public void setExplain(String Explain) {
        this.Explain = Explain;
    }

    public String getCompletestatus() {
        return Completestatus;
    }

    public String getCheckstatus() {
        return Checkstatus;
    }

    public boolean getNorstatus() {
        return Norstatus;
    }

    public String getMaintainname() {
        return Maintainname;
    }

    public String getCurrentMaintian() {
        return CurrentMaintian;
    }

    public MaintainItems getMaintainItems() {
        return MaintainItems;
    }

    public int getAproveStatusID() {
        return AproveStatusID;
    }

    public void setSubmit(boolean Submit) {
        this.Submit = Submit;
    }

    public Materials getMaterials() {
        return Materials;
    }

    public String getEpuipMentPlanDate() {
        return EpuipMentPlanDate;
    }
}
