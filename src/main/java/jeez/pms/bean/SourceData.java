/*
 * Serializable read-only triple of Name, an int Id and a Type string; none of the fields has a
 * setter.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class SourceData implements Serializable {
    private String Name;
    private int Id;
    private String Type;

    public String getName() {
        return Name;
    }

    public int getId() {
        return Id;
    }

    public String getType() {
        return Type;
    }
}
