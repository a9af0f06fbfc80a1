/*
 * Serializable record of one complaint, covering the customer and contact, type, property,
 * importance, dates, follow-up items and attached images. Fields split three ways: some have only
 * a getter, some only a setter, and the rest both. A getter-only field such as Type or
 * ComplainItems cannot be assigned through this class's methods, so it keeps its default until
 * filled some other way.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class Complain implements Serializable {
    private String CustomerName;
    private String Content;
    private int EmployeeID;
    /**
     * Getter-only, so it stays 0 unless filled by something other than this class's methods.
     */
    private int AproveStatusID;
    private String CustomerNumber;
    private String Phone;
    /**
     * TypeID and the Type object are separate fields, and setTypeID does not touch Type. The two
     * can therefore name different types, and TypeName is a third, write-only copy.
     */
    private int TypeID;
    private ComplainType Type;
    /**
     * PropertyID can be set, but PropertyName is getter-only, so setting the id leaves the name as
     * it was.
     */
    private int PropertyID;
    private String PropertyName;
    /**
     * ImportanceID (read/write), ImportanceName (getter-only) and Importance (setter-only) are
     * independent. Setting one changes neither of the others.
     */
    private int ImportanceID;
    private String ImportanceName;
    /**
     * Dates here and in Date and DealDate are plain strings, and this class applies no parsing or
     * format check, so any text is accepted.
     */
    private String ReqDate;
    private String Description;
    private String HouseNumber;
    /**
     * Getter-only holder of the ComplainItem follow-up list; null unless filled by something other
     * than this class's methods.
     */
    private ComplainItems ComplainItems;
    private int ID;
    private int MsgID;
    private String Date;
    /**
     * Write-only flag defaulting to false, like IsSubmit below.
     */
    private boolean IsHandler;
    /**
     * A single String rather than a list; setUserList stores the text exactly as given.
     */
    private String UserList;
    private int Importance;
    /**
     * setImages stores the caller's list by reference, so later changes to that list are visible
     * through this object.
     */
    private List<Accessory> Images;
    private String TypeName;
    private String DealDate;
    private boolean IsSubmit;

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public int getAproveStatusID() {
        return AproveStatusID;
    }

    public String getCustomerNumber() {
        return CustomerNumber;
    }

    public void setCustomerNumber(String CustomerNumber) {
        this.CustomerNumber = CustomerNumber;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int TypeID) {
        this.TypeID = TypeID;
    }

    public ComplainType getType() {
        return Type;
    }

    public int getPropertyID() {
        return PropertyID;
    }

    public void setPropertyID(int PropertyID) {
        this.PropertyID = PropertyID;
    }

    public String getPropertyName() {
        return PropertyName;
    }

    public int getImportanceID() {
        return ImportanceID;
    }

    public void setImportanceID(int ImportanceID) {
        this.ImportanceID = ImportanceID;
    }

    public String getImportanceName() {
        return ImportanceName;
    }

    public String getReqDate() {
        return ReqDate;
    }

    public void setReqDate(String ReqDate) {
        this.ReqDate = ReqDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public ComplainItems getComplainItems() {
        return ComplainItems;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setIsHandler(boolean IsHandler) {
        this.IsHandler = IsHandler;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImportance(int Importance) {
        this.Importance = Importance;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setTypeName(String TypeName) {
        this.TypeName = TypeName;
    }

    public void setDealDate(String DealDate) {
        this.DealDate = DealDate;
    }

    public void setIsSubmit(boolean IsSubmit) {
        this.IsSubmit = IsSubmit;
    }
}
