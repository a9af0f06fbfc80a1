/*
 * Describes one plan by bill number, name, type, category, cycle, organization, time range,
 * department and description, with a PlanTaskDetails wrapper of task rows; every field is
 * read-only. Its plan fields parallel the Plan-prefixed fields of PlanCompletion, and its task
 * rows carry what PlanCompletionDetail's setters take.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class PlanManage implements Serializable {
    private String BillNO;
    private String Name;
    private String PlanTypeName;
    private String PlanCategoryName;
    private String PlanCycleName;
    private String OrgName;
    private String FrTime;
    private String ToTime;
    private String DepartMentName;
    private String Description;
    private PlanTaskDetails PlanTaskDetails;
    /**
     * Unlike the int IDs of most beans here, this ID is a String, matching PlanCompletion's String
     * PlanManageID.
     */
    private String ID;

    public String getBillNO() {
        return BillNO;
    }

    public String getName() {
        return Name;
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

    public String getDescription() {
        return Description;
    }

    public PlanTaskDetails getPlanTaskDetails() {
        return PlanTaskDetails;
    }

    public String getID() {
        return ID;
    }
}
