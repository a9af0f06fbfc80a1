/*
 * Holds a list of Employee objects; getList returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Employees {
    private List<Employee> List;

    public List<Employee> getList() {
        return List;
    }
}
