/*
 * Holds a list of Complain records, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class Complains {
    private List<Complain> List;

    public List<Complain> getList() {
        return List;
    }
}
