/*
 * Read-only box record holding an int id, a name and a scan code.
 */
package jeez.pms.bean;

public class MeterBox {
    private int BoxID;
    private String BoxName;
    private String ScanCode;

    public int getBoxID() {
        return BoxID;
    }

    public String getBoxName() {
        return BoxName;
    }

    public String getScanCode() {
        return ScanCode;
    }
}
