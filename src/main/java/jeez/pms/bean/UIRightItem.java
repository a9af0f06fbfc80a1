package jeez.pms.bean;

public class UIRightItem {
    private String ID;

    public String getID() {
        return ID;
    }
}
