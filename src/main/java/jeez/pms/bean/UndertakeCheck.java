/*
 * One check result under an undertake. It holds recheck and agree flags with an opinion, the
 * device, the bill number, a location given as floor, room and region, a CheckItems value,
 * attached accessories and a check date. CheckItems, AcList and CheckDate have setters and can be
 * replaced after the object is built; every other field is read-only from outside.
 */
package jeez.pms.bean;

import java.util.List;

public class UndertakeCheck {
    private boolean IsReCheck;
    private CheckItems CheckItems;
    private boolean IsAgree;
    private String Opinion;
    private int DeviceID;
    private String BillNo;
    private String Floor;
    private String Room;
    private String Region;
    /**
     * setAcList stores the caller's list reference, so later edits to that list show through here.
     */
    private List<Accessory> AcList;
    private String CheckDate;

    /**
     * The getter names keep each field's Is prefix, which gives isIsReCheck and isIsAgree.
     */
    public boolean isIsReCheck() {
        return IsReCheck;
    }

    public CheckItems getCheckItems() {
        return CheckItems;
    }

    public void setCheckItems(CheckItems CheckItems) {
        this.CheckItems = CheckItems;
    }

    public boolean isIsAgree() {
        return IsAgree;
    }

    public String getOpinion() {
        return Opinion;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public String getBillNo() {
        return BillNo;
    }

    public String getFloor() {
        return Floor;
    }

    public String getRoom() {
        return Room;
    }

    public String getRegion() {
        return Region;
    }

    public List<Accessory> getAcList() {
        return AcList;
    }

    public void setAcList(List<Accessory> AcList) {
        this.AcList = AcList;
    }

    public String getCheckDate() {
        return CheckDate;
    }

    public void setCheckDate(String CheckDate) {
        this.CheckDate = CheckDate;
    }
}
