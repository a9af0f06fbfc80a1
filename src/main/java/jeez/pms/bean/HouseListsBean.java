/*
 * Nests a HouseBean list two levels deep, reached as getHouseLists().getHouseList(). With no
 * setters, either step may return null.
 */
package jeez.pms.bean;

import java.util.List;

public class HouseListsBean {
    private HouseLists HouseLists;

    public HouseLists getHouseLists() {
        return HouseLists;
    }

    public static class HouseLists {
        private List<HouseBean> HouseList;

        public List<HouseBean> getHouseList() {
            return HouseList;
        }
    }
}
