/*
 * Wraps a BussinessRoom list that setList replaces and getList returns as stored.
 */
package jeez.pms.bean;

import java.util.List;

public class BussinessRooms {
    private List<BussinessRoom> List;

    public List<BussinessRoom> getList() {
        return List;
    }

    public void setList(List<BussinessRoom> List) {
        this.List = List;
    }
}
