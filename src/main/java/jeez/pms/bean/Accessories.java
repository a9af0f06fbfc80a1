package jeez.pms.bean;

import java.util.List;

public class Accessories {
    private List<Accessory> AccessoryList;
    private List<Accessory> Accessories;

    public List<Accessory> getAccessoryList() {
        return AccessoryList;
    }

    public void setAccessoryList(List<Accessory> AccessoryList) {
        this.AccessoryList = AccessoryList;
    }

    public List<Accessory> getAccessories() {
        return Accessories;
    }
}
