/*
 * Collects a BaoXiaoDan form. It holds employee, organization, department, currency and settle
 * type ids; cancel and borrow dates; two boolean flags; a borrowed amount; a description; a list
 * of BaoXiaoDanItem lines; a user list string; and attached Accessory images. It offers setters
 * only, and nothing in it reads the values back. Each int id reads 0 and each boolean reads false
 * until its setter is called.
 */
package jeez.pms.bean;

import java.util.List;

public class BaoXiaoDan {
    private int EmployeeID;
    private int OrganizationID;
    private int DepartMentID;
    private int CurrencyID;
    private int SettleTypeID;
    /**
     * Both dates are free-form strings. No format or ordering is enforced here.
     */
    private String CancelDate;
    private String BorrowDate;
    /**
     * Is a boolean flag here, unlike the double of the same name in ChaiLvFeiBill.
     */
    private boolean BackAmount;
    private boolean DirectCancel;
    /**
     * Is stored as a binary double, so a value such as 0.1 is held only approximately.
     */
    private double BorrowAmount;
    private String Description;
    /**
     * setItemList keeps the caller's list reference. Later changes to that list show up in this
     * form.
     */
    private List<BaoXiaoDanItem> ItemList;
    private String UserList;
    /**
     * Is stored by reference, the same way as ItemList.
     */
    private List<Accessory> Images;

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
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

    public void setSettleTypeID(int SettleTypeID) {
        this.SettleTypeID = SettleTypeID;
    }

    public void setCancelDate(String CancelDate) {
        this.CancelDate = CancelDate;
    }

    public void setBorrowDate(String BorrowDate) {
        this.BorrowDate = BorrowDate;
    }

    public void setBackAmount(boolean BackAmount) {
        this.BackAmount = BackAmount;
    }

    public void setDirectCancel(boolean DirectCancel) {
        this.DirectCancel = DirectCancel;
    }

    public void setBorrowAmount(double BorrowAmount) {
        this.BorrowAmount = BorrowAmount;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setItemList(List<BaoXiaoDanItem> ItemList) {
        this.ItemList = ItemList;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
