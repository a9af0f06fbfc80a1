/*
 * Holds a list of ExpressInfo in ExpressInfoList; the getter returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class ExpressInfos {
    private List<ExpressInfo> ExpressInfoList;

    public List<ExpressInfo> getExpressInfoList() {
        return ExpressInfoList;
    }
}
