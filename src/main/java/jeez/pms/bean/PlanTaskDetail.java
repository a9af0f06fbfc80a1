/*
 * Holds one task of a plan: ID, number, name, description, the previous completion text and
 * percentage, a status given as both an int ID and a name, and a check status. All fields are
 * read-only; the int status ID is 0 until filled.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class PlanTaskDetail implements Serializable {
    private String TaskID;
    private String Number;
    private String Name;
    private String TaskDescription;
    private String PreCompleteInfo;
    private String PrePecent;
    private int PlanTaskStatusID;
    private String PlanTaskStatusName;
    private String CheckStatus;

    public String getTaskID() {
        return TaskID;
    }

    public String getNumber() {
        return Number;
    }

    public String getName() {
        return Name;
    }

    public String getTaskDescription() {
        return TaskDescription;
    }

    public String getPreCompleteInfo() {
        return PreCompleteInfo;
    }

    public String getPrePecent() {
        return PrePecent;
    }

    public int getPlanTaskStatusID() {
        return PlanTaskStatusID;
    }

    public String getPlanTaskStatusName() {
        return PlanTaskStatusName;
    }

    public String getCheckStatus() {
        return CheckStatus;
    }
}
