/*
 * Serializable, read-only entry that carries a subject, sender, content and bill number, together
 * with KID, SourceID, MsgID, EmployeeID and ExtendData values, an importance level, and a
 * suspension state with its reason.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Undeal implements Serializable {
    private String Subject;
    private int KID;
    /**
     * SourceID is a string, while KID, MsgID and EmployeeID are ints.
     */
    private String SourceID;
    private int MsgID;
    private String ExtendData;
    /**
     * Suspended is an int rather than a boolean, and SuspendReason is a separate string; nothing
     * here ties the two values together.
     */
    private int Suspended;
    private String Content;
    private String Sender;
    private int EmployeeID;
    private int Importance;
    private String SuspendReason;
    private String BillNo;

    public String getSubject() {
        return Subject;
    }

    public int getKID() {
        return KID;
    }

    public String getSourceID() {
        return SourceID;
    }

    public int getMsgID() {
        return MsgID;
    }

    public String getExtendData() {
        return ExtendData;
    }

    public int getSuspended() {
        return Suspended;
    }

    public String getContent() {
        return Content;
    }

    public String getSender() {
        return Sender;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public int getImportance() {
        return Importance;
    }

    public String getSuspendReason() {
        return SuspendReason;
    }

    public String getBillNo() {
        return BillNo;
    }
}
