/*
 * Holds one license loan: the license, borrower and lender, each with a name and an ID, their
 * departments with names and IDs, the date, a remark, a return flag, message and source
 * references, and attached images. Being Serializable, an instance can be written whole through
 * Java serialization. Name and ID pairs are set by separate setters, so the bean does not keep
 * them in step. IsReturn, ID, MsgID and SourceID have getters but no setters, so their values
 * cannot be changed through this class; UserList and Images are set but never read here.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class LicenseBorrow implements Serializable {
    private String Licensename;
    private String Licensetype;
    private String Borrower;
    /**
     * Read through isIsReturn; it stays false unless assigned by field-level access, since no
     * setter exists.
     */
    private boolean IsReturn;
    private int ID;
    private int MsgID;
    private String SourceID;
    private int Licenseid;
    private int BorrowerId;
    private String Borrowdept;
    private int Borrowdeptid;
    private String Lender;
    private int LenderId;
    private String Lenddept;
    private int Lenddeptid;
    /**
     * Date is a plain string, stored without any format check.
     */
    private String Date;
    private String Remark;
    private String UserList;
    private List<Accessory> Images;

    public String getLicensename() {
        return Licensename;
    }

    public void setLicensename(String Licensename) {
        this.Licensename = Licensename;
    }

    public String getLicensetype() {
        return Licensetype;
    }

    public void setLicensetype(String Licensetype) {
        this.Licensetype = Licensetype;
    }

    public String getBorrower() {
        return Borrower;
    }

    public void setBorrower(String Borrower) {
        this.Borrower = Borrower;
    }

    /**
     * The getter repeats the prefix because the field itself is named IsReturn.
     */
    public boolean isIsReturn() {
        return IsReturn;
    }

    public int getID() {
        return ID;
    }

    public int getMsgID() {
        return MsgID;
    }

    public String getSourceID() {
        return SourceID;
    }

    public int getLicenseid() {
        return Licenseid;
    }

    public void setLicenseid(int Licenseid) {
        this.Licenseid = Licenseid;
    }

    public int getBorrowerId() {
        return BorrowerId;
    }

    public void setBorrowerId(int BorrowerId) {
        this.BorrowerId = BorrowerId;
    }

    public String getBorrowdept() {
        return Borrowdept;
    }

    public void setBorrowdept(String Borrowdept) {
        this.Borrowdept = Borrowdept;
    }

    public int getBorrowdeptid() {
        return Borrowdeptid;
    }

    public void setBorrowdeptid(int Borrowdeptid) {
        this.Borrowdeptid = Borrowdeptid;
    }

    public String getLender() {
        return Lender;
    }

    public void setLender(String Lender) {
        this.Lender = Lender;
    }

    public int getLenderId() {
        return LenderId;
    }

    public void setLenderId(int LenderId) {
        this.LenderId = LenderId;
    }

    public String getLenddept() {
        return Lenddept;
    }

    public void setLenddept(String Lenddept) {
        this.Lenddept = Lenddept;
    }

    public int getLenddeptid() {
        return Lenddeptid;
    }

    public void setLenddeptid(int Lenddeptid) {
        this.Lenddeptid = Lenddeptid;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
