/*
 * Holds install position, name, number and scan code strings. Name and number can be read and
 * written, install position can only be read, and scan code can only be written.
 */
package jeez.pms.bean;

public class Archives {
    private String InstallPosition;
    private String Name;
    private String Number;
    private String ScanCode;

    public String getInstallPosition() {
        return InstallPosition;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public void setScanCode(String ScanCode) {
        this.ScanCode = ScanCode;
    }
}
