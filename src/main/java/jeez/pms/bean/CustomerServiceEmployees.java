/*
 * Holds a ServiceEmployee list that can only be set, with no getter.
 */
package jeez.pms.bean;

import java.util.List;

public class CustomerServiceEmployees {
    private List<ServiceEmployee> List;

    public void setList(List<ServiceEmployee> List) {
        this.List = List;
    }
}
