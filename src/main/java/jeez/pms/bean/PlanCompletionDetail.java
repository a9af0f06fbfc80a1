package jeez.pms.bean;

public class PlanCompletionDetail {
    private String CurrentCompleteInfo;
    private String Number;
    private String CurrentPecent;
    private String PrePecent;
    private String CompleteItem;
    private String StartDate;
    private String EndDate;
    private String PlanTaskID;
    private String Name;
    private String TaskDescription;
    private String PreCompleteInfo;
    private String PlanTaskStatusID;
    private String PlanTaskStatusName;
    private String CheckStatus;

    public String getCurrentCompleteInfo() {
        return CurrentCompleteInfo;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getCurrentPecent() {
        return CurrentPecent;
    }

    public String getPrePecent() {
        return PrePecent;
    }

    public void setPrePecent(String PrePecent) {
        this.PrePecent = PrePecent;
    }

    public String getCompleteItem() {
        return CompleteItem;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setPlanTaskID(String PlanTaskID) {
        this.PlanTaskID = PlanTaskID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setTaskDescription(String TaskDescription) {
        this.TaskDescription = TaskDescription;
    }

    public void setPreCompleteInfo(String PreCompleteInfo) {
        this.PreCompleteInfo = PreCompleteInfo;
    }

    public void setPlanTaskStatusID(String PlanTaskStatusID) {
        this.PlanTaskStatusID = PlanTaskStatusID;
    }

    public void setPlanTaskStatusName(String PlanTaskStatusName) {
        this.PlanTaskStatusName = PlanTaskStatusName;
    }

    public void setCheckStatus(String CheckStatus) {
        this.CheckStatus = CheckStatus;
    }
}
