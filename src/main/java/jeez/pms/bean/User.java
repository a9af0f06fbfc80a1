/*
 * Read-only user entry with an integer ID, a name, a number and a PinYin string.
 */
package jeez.pms.bean;

public class User {
    private int ID;
    private String Name;
    /**
     * Number is a string, so leading zeros and non-digit characters are kept as they are.
     */
    private String Number;
    private String PinYin;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getNumber() {
        return Number;
    }

    public String getPinYin() {
        return PinYin;
    }
}
