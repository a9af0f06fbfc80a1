/*
 * Holds a CultrueDegreee list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class CultrueDegreees {
    private List<CultrueDegreee> List;

    public List<CultrueDegreee> getList() {
        return List;
    }
}
