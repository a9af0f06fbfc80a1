/*
 * Holds a DecorateItem list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class DecorateItems {
    private List<DecorateItem> List;

    public List<DecorateItem> getList() {
        return List;
    }
}
