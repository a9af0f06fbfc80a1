/*
 * Serializable record of one issue: description, type name and type ID, severity level ID and
 * name, deadline, attached Accessories, and a first-load flag, each with a getter and setter. A
 * further field, IssueID, has only a getter and is distinct from IssueId.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Issue implements Serializable {
    private String IssueDesc;
    private String IssueTypeName;
    private int IssueTypeId;
    /**
     * IssueId and IssueID differ only in letter case but are separate fields. setIssueId writes
     * only IssueId, so getIssueID keeps returning its own value.
     */
    private int IssueId;
    private boolean IsFirstLoad;
    private int SeverityLevelID;
    /**
     * The deadline is a plain string, so no date format is enforced here.
     */
    private String DeadLine;
    /**
     * Java serialization of an Issue with Accessories set also needs the Accessories type to be
     * serializable.
     */
    private Accessories Accessories;
    private String SeverityLevelName;
    private int IssueID;

    public String getIssueDesc() {
        return IssueDesc;
    }

    public void setIssueDesc(String IssueDesc) {
        this.IssueDesc = IssueDesc;
    }

    public String getIssueTypeName() {
        return IssueTypeName;
    }

    public void setIssueTypeName(String IssueTypeName) {
        this.IssueTypeName = IssueTypeName;
    }

    public int getIssueTypeId() {
        return IssueTypeId;
    }

    public void setIssueTypeId(int IssueTypeId) {
        this.IssueTypeId = IssueTypeId;
    }

    public int getIssueId() {
        return IssueId;
    }

    public void setIssueId(int IssueId) {
        this.IssueId = IssueId;
    }

    public boolean getIsFirstLoad() {
        return IsFirstLoad;
    }

    public void setIsFirstLoad(boolean IsFirstLoad) {
        this.IsFirstLoad = IsFirstLoad;
    }

    public int getSeverityLevelID() {
        return SeverityLevelID;
    }

    public void setSeverityLevelID(int SeverityLevelID) {
        this.SeverityLevelID = SeverityLevelID;
    }

    public String getDeadLine() {
        return DeadLine;
    }

    public void setDeadLine(String DeadLine) {
        this.DeadLine = DeadLine;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public void setAccessories(Accessories Accessories) {
        this.Accessories = Accessories;
    }

    public String getSeverityLevelName() {
        return SeverityLevelName;
    }

    public void setSeverityLevelName(String SeverityLevelName) {
        this.SeverityLevelName = SeverityLevelName;
    }

    public int getIssueID() {
        return IssueID;
    }
}
