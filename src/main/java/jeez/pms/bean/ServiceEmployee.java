/*
 * Mutable record of one employee's work on a service bill, with a name and ID, begin and end
 * dates, hold and unhold times, amounts and durations, content and result. Every field has a plain
 * getter and setter with no checks, so the class never links values. WorkLong and HoldLong are not
 * computed from the dates, and callers must set them so they agree.
 */
package jeez.pms.bean;

public class ServiceEmployee {
    /**
     * Weight is a String while Amount, WorkLong and HoldLong are doubles, so callers that add or
     * compare weights must convert Weight first.
     */
    private String Weight;
    private double Amount;
    private String BeginDate;
    private String EndDate;
    private double WorkLong;
    /**
     * Hold and unhold times are stored as unparsed strings in whatever format the caller supplied.
     */
    private String HoldTime;
    private String UnHoldTime;
    private double HoldLong;
    private String Content;
    private String Result;
    private String Name;
    private int ID;

    public void setWeight(String Weight) {
        this.Weight = Weight;
    }

    public String getWeight() {
        return Weight;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public double getAmount() {
        return Amount;
    }

    public void setBeginDate(String BeginDate) {
        this.BeginDate = BeginDate;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setWorkLong(double WorkLong) {
        this.WorkLong = WorkLong;
    }

    public double getWorkLong() {
        return WorkLong;
    }

    public void setHoldTime(String HoldTime) {
        this.HoldTime = HoldTime;
    }

    public String getHoldTime() {
        return HoldTime;
    }

    public void setUnHoldTime(String UnHoldTime) {
        this.UnHoldTime = UnHoldTime;
    }

    public String getUnHoldTime() {
        return UnHoldTime;
    }

    public void setHoldLong(double HoldLong) {
        this.HoldLong = HoldLong;
    }

    public double getHoldLong() {
        return HoldLong;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getContent() {
        return Content;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getResult() {
        return Result;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }
}
