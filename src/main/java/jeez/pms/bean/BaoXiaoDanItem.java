/*
 * Describes one BaoXiaoDan line with employee, date, bill type, bank, bill count, amounts, fee
 * text, account details and ids. Each field has a getter and a setter. Display names
 * (EmployeeName, BillTypeName, BankName) sit beside numeric ids (EmployeeID, BillTypeID, BankID),
 * and nothing here keeps a name matched to its id. Code that changes one must change the other.
 * The class implements Serializable with no serialVersionUID, so Java derives one from the class
 * shape, and adding or removing a field changes it.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class BaoXiaoDanItem implements Serializable {
    private String EmployeeName;
    /**
     * Is kept as a string, with no date format checked here.
     */
    private String CurrDate;
    private String BillTypeName;
    private String BankName;
    /**
     * Is 0 until set. Negative counts are not rejected.
     */
    private int BillCount;
    /**
     * Has no enforced relation to Amount. Setting one leaves the other as it was.
     */
    private double CheckAmount;
    /**
     * Is a double, so sums of many lines can pick up small rounding errors, for example 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double Amount;
    private String FeeDesc;
    private String AccountName;
    /**
     * Is held as text, so leading zeros in an account number survive where an int or long would
     * drop them.
     */
    private String BankAccount;
    private String Description;
    private int EmployeeID;
    private int OrganizationID;
    private int BillTypeID;
    /**
     * Reads 0 when unset, which is the same value a caller would see for a bank id of zero.
     */
    private int BankID;

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String EmployeeName) {
        this.EmployeeName = EmployeeName;
    }

    public String getCurrDate() {
        return CurrDate;
    }

    public void setCurrDate(String CurrDate) {
        this.CurrDate = CurrDate;
    }

    public String getBillTypeName() {
        return BillTypeName;
    }

    public void setBillTypeName(String BillTypeName) {
        this.BillTypeName = BillTypeName;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public int getBillCount() {
        return BillCount;
    }

    public void setBillCount(int BillCount) {
        this.BillCount = BillCount;
    }

    public double getCheckAmount() {
        return CheckAmount;
    }

    public void setCheckAmount(double CheckAmount) {
        this.CheckAmount = CheckAmount;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public String getFeeDesc() {
        return FeeDesc;
    }

    public void setFeeDesc(String FeeDesc) {
        this.FeeDesc = FeeDesc;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String AccountName) {
        this.AccountName = AccountName;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String BankAccount) {
        this.BankAccount = BankAccount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public int getOrganizationID() {
        return OrganizationID;
    }

    public void setOrganizationID(int OrganizationID) {
        this.OrganizationID = OrganizationID;
    }

    public int getBillTypeID() {
        return BillTypeID;
    }

    public void setBillTypeID(int BillTypeID) {
        this.BillTypeID = BillTypeID;
    }

    public int getBankID() {
        return BankID;
    }

    public void setBankID(int BankID) {
        this.BankID = BankID;
    }
}
