/*
 * Serializable detail row that pairs an employee and an organisation with a Before and an After
 * value, each with its own date and int id, plus a remark and a string DetailID. Every field has a
 * plain getter and setter and nothing links them, so setting BeforeID does not change Before or
 * BeforeDate. Callers keep each trio consistent themselves.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class TiaoBanItem implements Serializable {
    /**
     * DetailID is a String while the other ids are ints, so it can hold non-numeric keys and must
     * be compared with equals.
     */
    private String DetailID;
    private int EmployeeID;
    private String EmployeeName;
    /**
     * Dates stay as caller-supplied strings, and no check relates BeforeDate to AfterDate.
     */
    private String BeforeDate;
    private String Before;
    private int BeforeID;
    private String AfterDate;
    private int AfterID;
    private String After;
    private String Remark;
    /**
     * OrgID and OrgName are independent; updating one leaves the other unchanged.
     */
    private int OrgID;
    private String OrgName;

    public String getDetailID() {
        return DetailID;
    }

    public void setDetailID(String DetailID) {
        this.DetailID = DetailID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeName(String EmployeeName) {
        this.EmployeeName = EmployeeName;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setBeforeDate(String BeforeDate) {
        this.BeforeDate = BeforeDate;
    }

    public String getBeforeDate() {
        return BeforeDate;
    }

    public void setBefore(String Before) {
        this.Before = Before;
    }

    public String getBefore() {
        return Before;
    }

    public void setBeforeID(int BeforeID) {
        this.BeforeID = BeforeID;
    }

    public int getBeforeID() {
        return BeforeID;
    }

    public void setAfterDate(String AfterDate) {
        this.AfterDate = AfterDate;
    }

    public String getAfterDate() {
        return AfterDate;
    }

    public void setAfterID(int AfterID) {
        this.AfterID = AfterID;
    }

    public int getAfterID() {
        return AfterID;
    }

    public void setAfter(String After) {
        this.After = After;
    }

    public String getAfter() {
        return After;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getRemark() {
        return Remark;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgName(String OrgName) {
        this.OrgName = OrgName;
    }

    public String getOrgName() {
        return OrgName;
    }
}
