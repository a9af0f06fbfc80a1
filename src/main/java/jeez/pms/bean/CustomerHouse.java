/*
 * Serializable, getter-only pair of BuildName and HouseNum, both kept as strings.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class CustomerHouse implements Serializable {
    private String BuildName;
    private String HouseNum;

    public String getBuildName() {
        return BuildName;
    }

    public String getHouseNum() {
        return HouseNum;
    }
}
