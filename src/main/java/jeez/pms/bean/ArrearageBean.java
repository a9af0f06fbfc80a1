/*
 * Carries one arrears line: due date, item type, team number, base amount, late fee, bill number,
 * house number, toll item, Numgber, calculation start and end dates, and amount. Every money value
 * is kept as a string. Nothing here relates BaseAmount, LateFee and Amount to one another, so any
 * total has to be parsed and computed by the caller. The int fields read 0 until their setters
 * run.
 */
package jeez.pms.bean;

public class ArrearageBean {
    private String ShouldDate;
    /**
     * Is 0 until setItemType is called, because int has no empty state.
     */
    private int ItemType;
    private int TeamNum;
    /**
     * Is held as text, so a caller must parse it before adding it to LateFee. A null or
     * non-numeric value is passed through unchanged.
     */
    private String BaseAmount;
    private String LateFee;
    private String BillNo;
    private String HouseNumber;
    private String TollItem;
    private String Numgber;
    /**
     * Marks the start of the calculation period. Both it and CalcEndDate are unparsed strings, and
     * no check here makes the end fall after the start.
     */
    private String CalcDate;
    private String CalcEndDate;
    private String Amount;

    public String getShouldDate() {
        return ShouldDate;
    }

    public void setShouldDate(String ShouldDate) {
        this.ShouldDate = ShouldDate;
    }

    public int getItemType() {
        return ItemType;
    }

    public void setItemType(int ItemType) {
        this.ItemType = ItemType;
    }

    public int getTeamNum() {
        return TeamNum;
    }

    public void setTeamNum(int TeamNum) {
        this.TeamNum = TeamNum;
    }

    public String getBaseAmount() {
        return BaseAmount;
    }

    public void setBaseAmount(String BaseAmount) {
        this.BaseAmount = BaseAmount;
    }

    public String getLateFee() {
        return LateFee;
    }

    public void setLateFee(String LateFee) {
        this.LateFee = LateFee;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String BillNo) {
        this.BillNo = BillNo;
    }

    public void setHouseNumber(String HouseNumber) {
        this.HouseNumber = HouseNumber;
    }

    public String getTollItem() {
        return TollItem;
    }

    public void setTollItem(String TollItem) {
        this.TollItem = TollItem;
    }

    public void setNumgber(String Numgber) {
        this.Numgber = Numgber;
    }

    public void setCalcDate(String CalcDate) {
        this.CalcDate = CalcDate;
    }

    public void setCalcEndDate(String CalcEndDate) {
        this.CalcEndDate = CalcEndDate;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }
}
