/*
 * Holds an int Flag, a BackMsg object and a Message string, all read-only.
 */
package jeez.pms.bean;

public class Result {
    private int Flag;
    private BackMsg BackMsg;
    private String Message;

    public int getFlag() {
        return Flag;
    }

    public BackMsg getBackMsg() {
        return BackMsg;
    }

    public String getMessage() {
        return Message;
    }
}
