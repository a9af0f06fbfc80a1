/*
 * Serializable holder of a ComplainItem list, read through getComplains.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class ComplainItems implements Serializable {
    private List<ComplainItem> Complains;

    public List<ComplainItem> getComplains() {
        return Complains;
    }
}
