/*
 * Serializable name/value string pair with a getter and setter for each. Nothing checks for null
 * or empty values.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ContentItem implements Serializable {
    private String Name;
    private String Value;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
