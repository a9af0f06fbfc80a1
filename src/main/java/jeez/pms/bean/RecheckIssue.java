package jeez.pms.bean;

public class RecheckIssue {
    private int ID;
    private String Number;

    public int getID() {
        return ID;
    }

    public String getNumber() {
        return Number;
    }
}
