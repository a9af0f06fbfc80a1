package jeez.pms.bean;

/** An item of ExamineInfos: a content names the object type (TypeID) it is checked for, a not-passed description its content (ContentID). */
public class ExamineInfo {
    private int ID;
    private String Name;
    private int TypeID;
    private int ContentID;
}
