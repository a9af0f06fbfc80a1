/*
 * Wraps a read-only list of ReCheckItem entries; both types are Serializable.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class ReCheckItems implements Serializable {
    private List<ReCheckItem> List;

    public List<ReCheckItem> getList() {
        return List;
    }
}
