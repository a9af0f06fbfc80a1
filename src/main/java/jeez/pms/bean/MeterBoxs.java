/*
 * Wraps MeterBox items in BoxList, which stays null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class MeterBoxs {
    private List<MeterBox> BoxList;

    public List<MeterBox> getBoxList() {
        return BoxList;
    }
}
