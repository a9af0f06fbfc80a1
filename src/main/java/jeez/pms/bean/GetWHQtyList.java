/*
 * Wraps the list of GetWHQtyEntity quantity entries behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class GetWHQtyList {
    private List<GetWHQtyEntity> Items;

    public List<GetWHQtyEntity> getItems() {
        return Items;
    }
}
