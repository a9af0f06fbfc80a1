/*
 * Holds the full view of one protest: customer, type, property, importance, requested time,
 * content, house, phone and a description, plus nested ComplainItems and Accessories objects. All
 * fields are read-only, so they can be filled only reflectively.
 */
package jeez.pms.bean;

public class ProtestBillDetail {
    private String CustomerName;
    private String ProtestType;
    private String PropertyName;
    private String ImportanceName;
    private String ReqTime;
    private String Content;
    private String HouseNumber;
    private String ContactPhone;
    private ComplainItems ComplainItems;
    /**
     * IsHandle is an int, not a boolean, and is 0 until filled; the class gives no meaning to its
     * values.
     */
    private int IsHandle;
    private String Desc;
    private Accessories Accessories;

    public String getCustomerName() {
        return CustomerName;
    }

    public String getProtestType() {
        return ProtestType;
    }

    public String getPropertyName() {
        return PropertyName;
    }

    public String getImportanceName() {
        return ImportanceName;
    }

    public String getReqTime() {
        return ReqTime;
    }

    public String getContent() {
        return Content;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public String getContactPhone() {
        return ContactPhone;
    }

    public ComplainItems getComplainItems() {
        return ComplainItems;
    }

    public int getIsHandle() {
        return IsHandle;
    }

    public String getDesc() {
        return Desc;
    }

    public Accessories getAccessories() {
        return Accessories;
    }
}
