/*
 * Named check entry with an int Result; Name is read-only, while Result can be read and set.
 */
package jeez.pms.bean;

public class DecorateItem {
    private String Name;
    private int Result;

    public String getName() {
        return Name;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }
}
