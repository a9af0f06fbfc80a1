/*
 * Wraps a list of WorkCase items, exposed through a getter only.
 */
package jeez.pms.bean;

import java.util.List;

public class WorkCases {
    private List<WorkCase> Item;

    public List<WorkCase> getItem() {
        return Item;
    }
}
