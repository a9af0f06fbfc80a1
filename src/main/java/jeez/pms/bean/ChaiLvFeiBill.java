/*
 * Collects a ChaiLvFeiBill form. It holds employee, applying employee, organization, department
 * and currency ids; a date; five money amounts; a travel reason; a description; ChaiLvFeiBillItem
 * lines; a user list; and images. It has setters only, and nothing in it reads values back. No
 * amount is derived here: each of Amount, CheckAmount, BorrowAmount, CatchAmount and BackAmount is
 * whatever the caller passes.
 */
package jeez.pms.bean;

import java.util.List;

public class ChaiLvFeiBill {
    private int EmployeeID;
    /**
     * Is a separate id from EmployeeID. Setting one leaves the other at 0 unless it is set too.
     */
    private int AppEmployeeID;
    private int OrganizationID;
    private int DepartMentID;
    private int CurrencyID;
    private String Date;
    /**
     * Is not computed from ItemList. Changing the lines does not change this total.
     */
    private double Amount;
    private double CheckAmount;
    private double BorrowAmount;
    private double CatchAmount;
    /**
     * Is a double amount here, unlike the boolean flag of the same name in BaoXiaoDan.
     */
    private double BackAmount;
    private String TravelReason;
    private String Description;
    /**
     * setItemList keeps the caller's list reference. Later edits to that list show up here.
     */
    private List<ChaiLvFeiBillItem> ItemList;
    /**
     * Is one string, not a list of users.
     */
    private String UserList;
    /**
     * Is stored by reference, the same way as ItemList.
     */
    private List<Accessory> Images;

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public void setAppEmployeeID(int AppEmployeeID) {
        this.AppEmployeeID = AppEmployeeID;
    }

    public void setOrganizationID(int OrganizationID) {
        this.OrganizationID = OrganizationID;
    }

    public void setDepartMentID(int DepartMentID) {
        this.DepartMentID = DepartMentID;
    }

    public void setCurrencyID(int CurrencyID) {
        this.CurrencyID = CurrencyID;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public void setCheckAmount(double CheckAmount) {
        this.CheckAmount = CheckAmount;
    }

    public void setBorrowAmount(double BorrowAmount) {
        this.BorrowAmount = BorrowAmount;
    }

    public void setCatchAmount(double CatchAmount) {
        this.CatchAmount = CatchAmount;
    }

    public void setBackAmount(double BackAmount) {
        this.BackAmount = BackAmount;
    }

    public void setTravelReason(String TravelReason) {
        this.TravelReason = TravelReason;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setItemList(List<ChaiLvFeiBillItem> ItemList) {
        this.ItemList = ItemList;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
