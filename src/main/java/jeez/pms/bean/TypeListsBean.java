/*
 * Wraps one nested HouseListsBean.HouseLists value behind a getter.
 */
package jeez.pms.bean;

public class TypeListsBean {
    private HouseListsBean.HouseLists HouseLists;

    public HouseListsBean.HouseLists getHouseLists() {
        return HouseLists;
    }
}
