/*
 * Holds one employee name, readable through a getter but not settable here.
 */
package jeez.pms.bean;

public class JoinEmployees {
    private String EmployeeName;

    public String getEmployeeName() {
        return EmployeeName;
    }
}
