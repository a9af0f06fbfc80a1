/*
 * Holds a CustomersByRoom list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class CustomersByRooms {
    private List<CustomersByRoom> List;

    public List<CustomersByRoom> getList() {
        return List;
    }
}
