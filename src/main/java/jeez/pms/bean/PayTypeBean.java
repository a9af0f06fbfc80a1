/*
 * Read-only value and name pair; Value starts at 0.
 */
package jeez.pms.bean;

public class PayTypeBean {
    private int Value;
    private String Name;

    public int getValue() {
        return Value;
    }

    public String getName() {
        return Name;
    }
}
