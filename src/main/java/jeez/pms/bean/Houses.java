/*
 * Serializable wrapper for a list of CustomerHouse entries, exposed through one getter.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class Houses implements Serializable {
    private List<CustomerHouse> List;

    public List<CustomerHouse> getList() {
        return List;
    }
}
