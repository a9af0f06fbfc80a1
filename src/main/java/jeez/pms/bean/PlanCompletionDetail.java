/*
 * Holds one task row of a plan completion: the task's number, name, description and status, the
 * previous and current completion text and percentage, the completed item, and a start and end
 * date. All values are strings except the int PlanTaskStatusID, which is 0 until set. Its setters
 * take exactly the values PlanTaskDetail's getters return, with TaskID going to PlanTaskID, so a
 * row can be built from a plan task before the current progress is entered.
 */
package jeez.pms.bean;

public class PlanCompletionDetail {
    private String CurrentCompleteInfo;
    private String Number;
    /**
     * Percentages are strings, so comparing CurrentPecent with PrePecent or checking a range needs
     * parsing first; the class checks no format or range.
     */
    private String CurrentPecent;
    private String PrePecent;
    private String CompleteItem;
    /**
     * StartDate and EndDate are stored as given; nothing here checks their format or that the
     * start comes before the end.
     */
    private String StartDate;
    private String EndDate;
    private String PlanTaskID;
    private String Name;
    private String TaskDescription;
    private String PreCompleteInfo;
    private int PlanTaskStatusID;
    private String PlanTaskStatusName;
    private String CheckStatus;

    public String getCurrentCompleteInfo() {
        return CurrentCompleteInfo;
    }

    public void setCurrentCompleteInfo(String CurrentCompleteInfo) {
        this.CurrentCompleteInfo = CurrentCompleteInfo;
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

    public void setCurrentPecent(String CurrentPecent) {
        this.CurrentPecent = CurrentPecent;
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

    public void setCompleteItem(String CompleteItem) {
        this.CompleteItem = CompleteItem;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setPlanTaskID(String PlanTaskID) {
        this.PlanTaskID = PlanTaskID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setTaskDescription(String TaskDescription) {
        this.TaskDescription = TaskDescription;
    }

    public void setPreCompleteInfo(String PreCompleteInfo) {
        this.PreCompleteInfo = PreCompleteInfo;
    }

    public String getPreCompleteInfo() {
        return PreCompleteInfo;
    }

    public void setPlanTaskStatusID(int PlanTaskStatusID) {
        this.PlanTaskStatusID = PlanTaskStatusID;
    }

    public int getPlanTaskStatusID() {
        return PlanTaskStatusID;
    }

    public void setPlanTaskStatusName(String PlanTaskStatusName) {
        this.PlanTaskStatusName = PlanTaskStatusName;
    }

    public void setCheckStatus(String CheckStatus) {
        this.CheckStatus = CheckStatus;
    }
}
