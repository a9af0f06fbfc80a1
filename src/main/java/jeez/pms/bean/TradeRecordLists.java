/*
 * Holds the list of TradeRecordBean fee-collection records behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class TradeRecordLists {
    private List<TradeRecordBean> TradeRecord;

    public List<TradeRecordBean> getTradeRecord() {
        return TradeRecord;
    }
}
