/*
 * Holds a list of Accessory records. getAccessories and getAccessoryList return the same list
 * reference, so a change made through one shows in the other.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class Accessories implements Serializable {
    private List<Accessory> AccessoryList;

    public List<Accessory> getAccessoryList() {
        return AccessoryList;
    }

    public void setAccessoryList(List<Accessory> AccessoryList) {
        this.AccessoryList = AccessoryList;
    }

    public List<Accessory> getAccessories() {
        return AccessoryList;
    }
}
