package jeez.pms.bean;

import java.util.List;

public class HouseListsBean {
    private HouseListsBean.HouseLists HouseLists;

    public HouseListsBean.HouseLists getHouseLists() {
        return HouseLists;
    }

    public static class HouseLists {

        private List<HouseBean> HouseList;

        public List<HouseBean> getHouseList() {
            return HouseList;
        }
    }
}
