package jeez.pms.bean;

public class UIRight {
    private boolean HasService;
    private boolean HasTollModule;
    private String Item;

    public boolean isHasService() {
        return HasService;
    }

    public boolean getHasTollModule() {
        return HasTollModule;
    }

    public String getItem() {
        return Item;
    }
}
