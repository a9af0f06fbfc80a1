package jeez.pms.bean;

import java.io.Serializable;

/** One fee-collection trade record (QueryKFTTradeRecord); the list and the detail screen show its values in this order. */
public class TradeRecordBean implements Serializable {
    private String OrderNo;
    private String CustomerName;
    private String Amount;
    private String MerchantNo;
}
