/*
 * Holds one express record: express number, sign and creation times, receiver, address, remark,
 * attachments, sign name, customer ID, receiver phone and express ID. It is Serializable, so a
 * non-null Accessories must be serializable too when the object is written. Access is uneven:
 * SignName, CustomerID and RecieverPhone can be set but not read here, while SignTime, CreateTime
 * and ExpressID can be read but not set.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ExpressInfo implements Serializable {
    private String ExpressNo;
    private String SignTime;
    private String CreateTime;
    /**
     * Reciever keeps this spelling in its field and accessors, so any name-based mapping sees the
     * property as reciever.
     */
    private String Reciever;
    private String Address;
    private String Remark;
    private Accessories Accessories;
    private String SignName;
    private int CustomerID;
    private String RecieverPhone;
    private int ExpressID;

    public String getExpressNo() {
        return ExpressNo;
    }

    public void setExpressNo(String ExpressNo) {
        this.ExpressNo = ExpressNo;
    }

    public String getSignTime() {
        return SignTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getReciever() {
        return Reciever;
    }

    public void setReciever(String Reciever) {
        this.Reciever = Reciever;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public void setAccessories(Accessories Accessories) {
        this.Accessories = Accessories;
    }

    public void setSignName(String SignName) {
        this.SignName = SignName;
    }

    public void setCustomerID(int CustomerID) {
        this.CustomerID = CustomerID;
    }

    public void setRecieverPhone(String RecieverPhone) {
        this.RecieverPhone = RecieverPhone;
    }

    public int getExpressID() {
        return ExpressID;
    }
}
