/*
 * Wraps the RoomCustomer list; setList stores the caller's list reference uncopied.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class RoomCustomers implements Serializable {
    private List<RoomCustomer> List;

    public List<RoomCustomer> getList() {
        return List;
    }

    public void setList(List<RoomCustomer> List) {
        this.List = List;
    }
}
