package jeez.pms.bean;

/**
 * An issue downloaded to recheck offline (a row of RecheckDB); State 1, ReConclusionID and
 * Opinion once it was rechecked (1 passed, 2 not passed).
 */
public class RecheckIssue {
    private int ID;
    private String Number;
    private String IssueTypeName;
    private String IssueDesc;
    private int SeverityLevelID;
    private String SeverityLevelName;
    private String DeadLine;
    private int CheckItemID;
    private int DeviceID;
    private int BuildingID;
    private String BuildingName;
    private int HouseID;
    private int State;
    private int ReConclusionID;
    private String Opinion;

    public int getID() {
        return ID;
    }

    public String getNumber() {
        return Number;
    }
}
