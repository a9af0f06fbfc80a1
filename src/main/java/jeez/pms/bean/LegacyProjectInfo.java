/*
 * Holds one detail line of a legacy project: the item, level, completion status and situation each
 * as an ID plus a matching display string, along with safe-period, date, title, question, unit,
 * limit, completion and opinion text. Each ID and its text are separate fields set by separate
 * setters, so nothing keeps them consistent; a caller that changes LevelID must also set Level
 * itself. SafeStatus, DetailID, Question, Limit, Completion and Opinion have setters but no
 * getters, so this class never reads them back.
 */
package jeez.pms.bean;

public class LegacyProjectInfo {
    private int LegacyItemID;
    /**
     * LevelID pairs with Level, Completion_statusID with Completion_status and SituationID with
     * Situation; each ID reads 0 and its text null until set.
     */
    private int LevelID;
    private int Completion_statusID;
    private int SituationID;
    private String SafePeriod;
    private String SafeStatus;
    /**
     * Date and Completion_date are unparsed strings, so no ordering between them is checked.
     */
    private String Date;
    private String Completion_date;
    private String Level;
    private String Completion_status;
    private String Situation;
    private int DetailID;
    private String Tital;
    private String Question;
    private String Unit;
    private String Limit;
    private String Completion;
    private String Opinion;
    /**
     * UnitID pairs with the Unit text in the same way as the other ID and text pairs.
     */
    private int UnitID;

    public int getLegacyItemID() {
        return LegacyItemID;
    }

    public void setLegacyItemID(int LegacyItemID) {
        this.LegacyItemID = LegacyItemID;
    }

    public int getLevelID() {
        return LevelID;
    }

    public void setLevelID(int LevelID) {
        this.LevelID = LevelID;
    }

    public int getCompletion_statusID() {
        return Completion_statusID;
    }

    public void setCompletion_statusID(int Completion_statusID) {
        this.Completion_statusID = Completion_statusID;
    }

    public int getSituationID() {
        return SituationID;
    }

    public void setSituationID(int SituationID) {
        this.SituationID = SituationID;
    }

    public String getSafePeriod() {
        return SafePeriod;
    }

    public void setSafePeriod(String SafePeriod) {
        this.SafePeriod = SafePeriod;
    }

    public void setSafeStatus(String SafeStatus) {
        this.SafeStatus = SafeStatus;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getCompletion_date() {
        return Completion_date;
    }

    public void setCompletion_date(String Completion_date) {
        this.Completion_date = Completion_date;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String Level) {
        this.Level = Level;
    }

    public String getCompletion_status() {
        return Completion_status;
    }

    public void setCompletion_status(String Completion_status) {
        this.Completion_status = Completion_status;
    }

    public String getSituation() {
        return Situation;
    }

    public void setSituation(String Situation) {
        this.Situation = Situation;
    }

    public void setDetailID(int DetailID) {
        this.DetailID = DetailID;
    }

    public String getTital() {
        return Tital;
    }

    public void setTital(String Tital) {
        this.Tital = Tital;
    }

    public void setQuestion(String Question) {
        this.Question = Question;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setLimit(String Limit) {
        this.Limit = Limit;
    }

    public void setCompletion(String Completion) {
        this.Completion = Completion;
    }

    public void setOpinion(String Opinion) {
        this.Opinion = Opinion;
    }

    public int getUnitID() {
        return UnitID;
    }

    public void setUnitID(int UnitID) {
        this.UnitID = UnitID;
    }
}
