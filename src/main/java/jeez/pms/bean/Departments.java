/*
 * Holds a Department list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class Departments {
    private List<Department> List;

    public List<Department> getList() {
        return List;
    }
}
