/*
 * Holds a ComplainType list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class ComplainTypes {
    private List<ComplainType> List;

    public List<ComplainType> getList() {
        return List;
    }
}
