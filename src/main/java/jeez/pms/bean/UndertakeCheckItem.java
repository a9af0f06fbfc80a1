/*
 * One check item: its name, subcontractor, operating method, national standard and check type, its
 * conclusion and recheck conclusion IDs, and, for a failed item, a description, photos, question
 * classification, severity, deadline and issue type IDs. Issues holds the related Issues value.
 * Setters cover the values an inspection can change, namely conclusions, description, photos,
 * classification, severity, deadline, issue types, conclusion text and severity name; every other
 * field is read-only from outside.
 */
package jeez.pms.bean;

import java.util.List;

public class UndertakeCheckItem {
    private Issues Issues;
    private String CheckItemName;
    private String SubContractor;
    private String OperMethod;
    private int CheckTypeID;
    private String NationalStandard;
    /**
     * ConclusionID and ReConclusionID are separate ints, so recording a recheck result leaves the
     * first conclusion unchanged.
     */
    private int ConclusionID;
    private int ReConclusionID;
    private String NotQualDes;
    private List<Accessory> ItemPhotos;
    private String QuesClassify;
    private String Quests;
    private int SeverityLevelID;
    private String DeadLine;
    /**
     * AccesoriesID has only a getter, while Accesoriesize can be set; nothing here keeps
     * Accesoriesize equal to the size of ItemPhotos.
     */
    private int AccesoriesID;
    private int Accesoriesize;
    /**
     * MsgID and DetailID are strings here, unlike the int IDs above them.
     */
    private String MsgID;
    private String IssueTypeIds;
    /**
     * Conclusion and SeverityLevelName are write-only and are not derived from ConclusionID and
     * SeverityLevelID, so setting an ID leaves the matching name as it was.
     */
    private String Conclusion;
    private String DetailID;
    private String SeverityLevelName;

    public Issues getIssues() {
        return Issues;
    }

    public void setIssues(Issues Issues) {
        this.Issues = Issues;
    }

    public String getCheckItemName() {
        return CheckItemName;
    }

    public String getSubContractor() {
        return SubContractor;
    }

    public String getOperMethod() {
        return OperMethod;
    }

    public int getCheckTypeID() {
        return CheckTypeID;
    }

    public String getNationalStandard() {
        return NationalStandard;
    }

    public int getConclusionID() {
        return ConclusionID;
    }

    public void setConclusionID(int ConclusionID) {
        this.ConclusionID = ConclusionID;
    }

    public int getReConclusionID() {
        return ReConclusionID;
    }

    public void setReConclusionID(int ReConclusionID) {
        this.ReConclusionID = ReConclusionID;
    }

    public String getNotQualDes() {
        return NotQualDes;
    }

    public void setNotQualDes(String NotQualDes) {
        this.NotQualDes = NotQualDes;
    }

    public List<Accessory> getItemPhotos() {
        return ItemPhotos;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through here.
     */
    public void setItemPhotos(List<Accessory> ItemPhotos) {
        this.ItemPhotos = ItemPhotos;
    }

    public String getQuesClassify() {
        return QuesClassify;
    }

    public void setQuesClassify(String QuesClassify) {
        this.QuesClassify = QuesClassify;
    }

    public String getQuests() {
        return Quests;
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

    public int getAccesoriesID() {
        return AccesoriesID;
    }

    public int getAccesoriesize() {
        return Accesoriesize;
    }

    public void setAccesoriesize(int Accesoriesize) {
        this.Accesoriesize = Accesoriesize;
    }

    public String getMsgID() {
        return MsgID;
    }

    /**
     * IssueTypeIds is one string, and any list format inside it is not parsed here.
     */
    public void setIssueTypeIds(String IssueTypeIds) {
        this.IssueTypeIds = IssueTypeIds;
    }

    public String getIssueTypeIds() {
        return IssueTypeIds;
    }

    public void setConclusion(String Conclusion) {
        this.Conclusion = Conclusion;
    }

    public String getDetailID() {
        return DetailID;
    }

    public void setSeverityLevelName(String SeverityLevelName) {
        this.SeverityLevelName = SeverityLevelName;
    }
}
