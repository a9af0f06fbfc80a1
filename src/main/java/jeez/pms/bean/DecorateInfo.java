/*
 * Record of one fitment request: bill number, customer and phones, owner customer nature, fitment
 * type and company, RespondPerson, project, house, DecorateItems checks and attached images.
 * Description is the only field with both a getter and a setter. UserList, Images and Date are
 * setter-only, and the other sixteen fields have only getters.
 */
package jeez.pms.bean;

import java.util.List;

public class DecorateInfo {
    private String Description;
    private String UserList;
    /**
     * setImages stores the caller's list by reference, so later changes to that list show through
     * this object.
     */
    private List<Accessory> Images;
    private int FitmentRequestID;
    private String BillNo;
    private int CustomerID;
    private String CustomerName;
    /**
     * CustomerPhone and LinkPhone are separate strings; nothing here checks or copies one into the
     * other.
     */
    private String CustomerPhone;
    private String LinkPhone;
    private int OwnerCustomerNatureID;
    private String OwnercustomernatureName;
    /**
     * A plain int, with no mapping to names in this class.
     */
    private int FitmentType;
    private int FitmentFirmid;
    private String FitmentCompanyName;
    private String RespondPerson;
    private String FitmentProject;
    /**
     * HouseCode and HouseID are independent, so one can be present while the other is null or 0.
     */
    private String HouseCode;
    private int HouseID;
    /**
     * Getter-only holder of the DecorateItem checks. Callers can still change each entry's Result
     * through getDecorateItems().getList() and DecorateItem.setResult.
     */
    private DecorateItems DecorateItems;
    private String Date;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public int getFitmentRequestID() {
        return FitmentRequestID;
    }

    public String getBillNo() {
        return BillNo;
    }

    public int getCustomerID() {
        return CustomerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public int getOwnerCustomerNatureID() {
        return OwnerCustomerNatureID;
    }

    public String getOwnercustomernatureName() {
        return OwnercustomernatureName;
    }

    public int getFitmentType() {
        return FitmentType;
    }

    public int getFitmentFirmid() {
        return FitmentFirmid;
    }

    public String getFitmentCompanyName() {
        return FitmentCompanyName;
    }

    public String getRespondPerson() {
        return RespondPerson;
    }

    public String getFitmentProject() {
        return FitmentProject;
    }

    public String getHouseCode() {
        return HouseCode;
    }

    public int getHouseID() {
        return HouseID;
    }

    public DecorateItems getDecorateItems() {
        return DecorateItems;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }
}
