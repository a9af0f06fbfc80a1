package jeez.pms.bean;

public class PayTypeBean {
    private String Value;
    private String Name;

    public String getValue() {
        return Value;
    }

    public String getName() {
        return Name;
    }
}
