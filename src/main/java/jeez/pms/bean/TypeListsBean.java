package jeez.pms.bean;

public class TypeListsBean {
    private String HouseLists;

    public String getHouseLists() {
        return HouseLists;
    }
}
