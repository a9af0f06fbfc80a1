package jeez.pms.bean;

public class CustomerHouse {
    private String BuildName;
    private String HouseNum;

    public String getBuildName() {
        return BuildName;
    }

    public String getHouseNum() {
        return HouseNum;
    }
}
