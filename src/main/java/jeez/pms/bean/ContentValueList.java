/*
 * Holds a ContentValue list in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class ContentValueList {
    private List<ContentValue> List;

    public List<ContentValue> getList() {
        return List;
    }
}
