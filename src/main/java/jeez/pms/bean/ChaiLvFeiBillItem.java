/*
 * Describes one ChaiLvFeiBillItem travel line. It holds begin and end date and location, transport
 * tool, travel count and amount, dorm count and amount, another fee type and amount, bill count
 * and description, each with a getter and setter. Counts and amounts are independent fields, and
 * no product or total is computed. It is Serializable without a serialVersionUID.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ChaiLvFeiBillItem implements Serializable {
    /**
     * Begin and end dates are strings. Nothing here checks that EndDate follows BeginDate.
     */
    private String BeginDate;
    private String BeginLocation;
    private String EndDate;
    private String EndLocation;
    private String TransTool;
    /**
     * Is not tied to TravelAmount. For example, setting TravelNum to 2 leaves TravelAmount
     * unchanged.
     */
    private int TravelNum;
    private double TravelAmount;
    /**
     * Works the same way as TravelNum: it pairs with DormAmount by name only.
     */
    private int DormNum;
    private double DormAmount;
    /**
     * Is free text that labels OtherAmount. No check here links the two.
     */
    private String OtherFeeType;
    private double OtherAmount;
    /**
     * Reads 0 when unset. Negative counts are not rejected.
     */
    private int BillCount;
    private String Description;

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String BeginDate) {
        this.BeginDate = BeginDate;
    }

    public String getBeginLocation() {
        return BeginLocation;
    }

    public void setBeginLocation(String BeginLocation) {
        this.BeginLocation = BeginLocation;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getEndLocation() {
        return EndLocation;
    }

    public void setEndLocation(String EndLocation) {
        this.EndLocation = EndLocation;
    }

    public String getTransTool() {
        return TransTool;
    }

    public void setTransTool(String TransTool) {
        this.TransTool = TransTool;
    }

    public int getTravelNum() {
        return TravelNum;
    }

    public void setTravelNum(int TravelNum) {
        this.TravelNum = TravelNum;
    }

    public double getTravelAmount() {
        return TravelAmount;
    }

    public void setTravelAmount(double TravelAmount) {
        this.TravelAmount = TravelAmount;
    }

    public int getDormNum() {
        return DormNum;
    }

    public void setDormNum(int DormNum) {
        this.DormNum = DormNum;
    }

    public double getDormAmount() {
        return DormAmount;
    }

    public void setDormAmount(double DormAmount) {
        this.DormAmount = DormAmount;
    }

    public String getOtherFeeType() {
        return OtherFeeType;
    }

    public void setOtherFeeType(String OtherFeeType) {
        this.OtherFeeType = OtherFeeType;
    }

    public double getOtherAmount() {
        return OtherAmount;
    }

    public void setOtherAmount(double OtherAmount) {
        this.OtherAmount = OtherAmount;
    }

    public int getBillCount() {
        return BillCount;
    }

    public void setBillCount(int BillCount) {
        this.BillCount = BillCount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }
}
