/*
 * Holds a time and an address string, both read-only.
 */
package jeez.pms.bean;

public class Position {
    private String Time;
    private String Address;

    public String getTime() {
        return Time;
    }

    public String getAddress() {
        return Address;
    }
}
