package jeez.pms.bean;

public class BankNameBean {
    private String Value;
    private String Name;

    public String getValue() {
        return Value;
    }

    public String getName() {
        return Name;
    }
}
