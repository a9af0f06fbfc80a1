package jeez.pms.bean;

import java.io.Serializable;

public class TradeRecordBean implements Serializable {
}
