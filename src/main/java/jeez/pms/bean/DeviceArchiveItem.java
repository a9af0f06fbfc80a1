/*
 * Setter-only record of an int Kid plus Number, Name, Position and ScanCode strings. No getters
 * exist in this class.
 */
package jeez.pms.bean;

public class DeviceArchiveItem {
    private int Kid;
    private String Number;
    private String Name;
    private String Position;
    private String ScanCode;

    public void setKid(int Kid) {
        this.Kid = Kid;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPosition(String Position) {
        this.Position = Position;
    }

    public void setScanCode(String ScanCode) {
        this.ScanCode = ScanCode;
    }
}
