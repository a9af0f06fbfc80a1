/*
 * Read-only holder for the base details of one service bill. It carries bill and house numbers,
 * the customer, type and level names, contact data, content, a description and several times kept
 * as plain strings. No setters exist, so values enter only through direct field writes, such as
 * reflection-based deserialization.
 */
package jeez.pms.bean;

public class ServiceBaseInfo {
    private String BillNo;
    private String HouseNumber;
    private String CustomerName;
    private int IsInnerService;
    private String LargeType;
    private String ServiceType;
    private String ServiceLevel;
    private String RepairType;
    /**
     * ReceiveTime, PaiTime and OrderTime are unparsed strings, so any comparison or date
     * arithmetic needs parsing by the caller.
     */
    private String ReceiveTime;
    private String PaiTime;
    private String Contact;
    private String ContactPhone;
    private String Content;
    private String OrderTime;
    private String Desc;

    public String getBillNo() {
        return BillNo;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    /**
     * Kept as an int rather than a boolean, and the class puts no limit on its values; a record
     * never filled reads 0.
     */
    public int getIsInnerService() {
        return IsInnerService;
    }

    public String getLargeType() {
        return LargeType;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public String getServiceLevel() {
        return ServiceLevel;
    }

    public String getRepairType() {
        return RepairType;
    }

    public String getReceiveTime() {
        return ReceiveTime;
    }

    public String getPaiTime() {
        return PaiTime;
    }

    public String getContact() {
        return Contact;
    }

    public String getContactPhone() {
        return ContactPhone;
    }

    public String getContent() {
        return Content;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public String getDesc() {
        return Desc;
    }
}
