/*
 * Read-only description of a fitting: number, name, model, device type and device level, all text
 * and null when unset.
 */
package jeez.pms.bean;

public class Fitting {
    private String Number;
    private String Name;
    private String Model;
    private String DeviceType;
    private String DeviceLevel;

    public String getNumber() {
        return Number;
    }

    public String getName() {
        return Name;
    }

    public String getModel() {
        return Model;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getDeviceLevel() {
        return DeviceLevel;
    }
}
