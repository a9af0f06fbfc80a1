/*
 * Serializable opinion record: each field has both a getter and a setter, and the ids are boxed
 * Integers, so they can be null.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Opinion implements Serializable {
    private String Person;
    /**
     * A field named Opinion inside class Opinion is legal because Java keeps field and type names
     * apart; getOpinion returns this string.
     */
    private String Opinion;
    private String Time;
    private String Result;
    /**
     * QualifiedID is a String, unlike the ids below, which are Integer.
     */
    private String QualifiedID;
    /**
     * The Integer getters return null when unset; assigning such a value to an int auto-unboxes it
     * and throws NullPointerException, so callers need a null check first.
     */
    private Integer EmployeeID;
    private Integer UserID;
    private Integer MsgId;
    private Integer MyApplicatianID;

    public String getPerson() {
        return Person;
    }

    public void setPerson(String Person) {
        this.Person = Person;
    }

    public String getOpinion() {
        return Opinion;
    }

    public void setOpinion(String Opinion) {
        this.Opinion = Opinion;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getQualifiedID() {
        return QualifiedID;
    }

    public void setQualifiedID(String QualifiedID) {
        this.QualifiedID = QualifiedID;
    }

    public Integer getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(Integer EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public void setUserID(Integer UserID) {
        this.UserID = UserID;
    }

    public Integer getUserID() {
        return UserID;
    }

    public void setMsgId(Integer MsgId) {
        this.MsgId = MsgId;
    }

    public Integer getMsgId() {
        return MsgId;
    }

    public void setMyApplicatianID(Integer MyApplicatianID) {
        this.MyApplicatianID = MyApplicatianID;
    }

    public Integer getMyApplicatianID() {
        return MyApplicatianID;
    }
}
