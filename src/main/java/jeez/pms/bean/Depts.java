/*
 * Holds a Dept list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class Depts {
    private List<Dept> List;

    public List<Dept> getList() {
        return List;
    }
}
