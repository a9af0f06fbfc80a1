/*
 * Read-only row of a fee listing: bill number, house, toll item and its number, due and
 * calculation dates, and the amount, late fee and base amount. Every field is a String, including
 * the money values, so totals or comparisons require parsing, and unset fields read as null.
 */
package jeez.pms.bean;

public class FeeList {
    private String BillNo;
    private String House;
    private String TollItem;
    private String TollItemNo;
    private String ShouldDate;
    private String CalcDate;
    private String CalcEndDate;
    private String Amount;
    private String Latefee;
    private String BaseAmount;

    public String getBillNo() {
        return BillNo;
    }

    public String getHouse() {
        return House;
    }

    public String getTollItem() {
        return TollItem;
    }

    public String getTollItemNo() {
        return TollItemNo;
    }

    public String getShouldDate() {
        return ShouldDate;
    }

    public String getCalcDate() {
        return CalcDate;
    }

    public String getCalcEndDate() {
        return CalcEndDate;
    }

    public String getAmount() {
        return Amount;
    }

    public String getLatefee() {
        return Latefee;
    }

    public String getBaseAmount() {
        return BaseAmount;
    }
}
