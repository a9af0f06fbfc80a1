/*
 * Serializable profile of one customer: identifiers and codes, organisation, customer type,
 * contact details, photo and sex ids, address, PersonID and a Houses value. Most fields can be
 * read and set, but a few are getter-only (TempID, Houses, PhotoID, ClientCode) and OrgNumber is
 * setter-only.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class CustomerInfo implements Serializable {
    /**
     * ID is read/write, while TempID has only a getter and stays 0 unless filled by something
     * other than this class's methods.
     */
    private int ID;
    private int TempID;
    /**
     * Code and the getter-only ClientCode below are separate fields, so setCode never changes
     * ClientCode.
     */
    private String Code;
    /**
     * Because this class is Serializable, writing an instance succeeds only if this Houses value
     * is itself serializable or null.
     */
    private Houses Houses;
    private String Name;
    /**
     * Org, OrgID and OrgNumber are independent, so setting one never updates the others. OrgNumber
     * has a setter but no getter.
     */
    private String Org;
    private String Customertype;
    private String Email;
    /**
     * Phone and Mobilephone are separate strings with no format check; either may be null.
     */
    private String Phone;
    private String Mobilephone;
    private int OrgID;
    /**
     * Getter-only int, 0 unless filled by something other than this class's methods.
     */
    private int PhotoID;
    private int SexID;
    private String ClientCode;
    private String Address;
    /**
     * Kept as a String, so leading zeros or letters survive unchanged.
     */
    private String PersonID;
    private String OrgNumber;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTempID() {
        return TempID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public Houses getHouses() {
        return Houses;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getOrg() {
        return Org;
    }

    public void setOrg(String Org) {
        this.Org = Org;
    }

    public String getCustomertype() {
        return Customertype;
    }

    public void setCustomertype(String Customertype) {
        this.Customertype = Customertype;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getMobilephone() {
        return Mobilephone;
    }

    public void setMobilephone(String Mobilephone) {
        this.Mobilephone = Mobilephone;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    public int getPhotoID() {
        return PhotoID;
    }

    public int getSexID() {
        return SexID;
    }

    public void setSexID(int SexID) {
        this.SexID = SexID;
    }

    public String getClientCode() {
        return ClientCode;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getPersonID() {
        return PersonID;
    }

    public void setPersonID(String PersonID) {
        this.PersonID = PersonID;
    }

    public void setOrgNumber(String OrgNumber) {
        this.OrgNumber = OrgNumber;
    }
}
