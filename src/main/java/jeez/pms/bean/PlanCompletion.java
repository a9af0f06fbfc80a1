/*
 * Carries one plan completion bill: its own bill number, date, employee and description, the
 * plan's header fields (bill number, name, type, category, cycle, organization, time range,
 * department, description) and a PlanCompletionDetails wrapper of per-task rows. The header values
 * have getters only and can be filled only reflectively. A caller can set the ID, description,
 * detail rows, user list, plan manage ID and employee ID.
 */
package jeez.pms.bean;

public class PlanCompletion {
    private int ID;
    private String BillNO;
    private String Date;
    private String EmployeeName;
    private String Description;
    private String PlanBillNo;
    private String PlanName;
    private String PlanTypeName;
    private String PlanCategoryName;
    private String PlanCycleName;
    private String OrgName;
    private String FrTime;
    private String ToTime;
    private String DepartMentName;
    private String PlanDesciption;
    /**
     * Shares its name with its type; Java reads it as the field in expressions and as the class in
     * type positions. getPlanCompletionDetails().getPlanCompletionDetails() is the path to the row
     * list, and either step may be null until set.
     */
    private PlanCompletionDetails PlanCompletionDetails;
    private String UserList;
    private String PlanManageID;
    private int EmployeeID;

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getBillNO() {
        return BillNO;
    }

    public String getDate() {
        return Date;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getPlanBillNo() {
        return PlanBillNo;
    }

    public String getPlanName() {
        return PlanName;
    }

    public String getPlanTypeName() {
        return PlanTypeName;
    }

    public String getPlanCategoryName() {
        return PlanCategoryName;
    }

    public String getPlanCycleName() {
        return PlanCycleName;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getFrTime() {
        return FrTime;
    }

    public String getToTime() {
        return ToTime;
    }

    public String getDepartMentName() {
        return DepartMentName;
    }

    public String getPlanDesciption() {
        return PlanDesciption;
    }

    public PlanCompletionDetails getPlanCompletionDetails() {
        return PlanCompletionDetails;
    }

    public void setPlanCompletionDetails(PlanCompletionDetails PlanCompletionDetails) {
        this.PlanCompletionDetails = PlanCompletionDetails;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setPlanManageID(String PlanManageID) {
        this.PlanManageID = PlanManageID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }
}
