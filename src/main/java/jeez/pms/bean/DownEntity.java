/*
 * A mutable key-value pair of two strings, both null until set through their setters.
 */
package jeez.pms.bean;

public class DownEntity {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
