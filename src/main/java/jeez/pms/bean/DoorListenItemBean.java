/*
 * Getter-only description of a door: DoorMac, Number and DoorName strings and an int DoorModel.
 * The strings stay null and DoorModel stays 0 until filled by something other than this class's
 * methods.
 */
package jeez.pms.bean;

public class DoorListenItemBean {
    private String DoorMac;
    private String Number;
    private String DoorName;
    private int DoorModel;

    public String getDoorMac() {
        return DoorMac;
    }

    public String getNumber() {
        return Number;
    }

    public String getDoorName() {
        return DoorName;
    }

    public int getDoorModel() {
        return DoorModel;
    }
}
