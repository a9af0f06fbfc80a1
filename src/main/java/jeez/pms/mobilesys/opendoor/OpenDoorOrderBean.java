package jeez.pms.mobilesys.opendoor;

import java.util.List;

/** One order read back from a door: its type, extra byte(s) and, for records, the record bodies. */
public class OpenDoorOrderBean {
    private int OrderType;
    private String Extra;
    private List<OrderBody> OrderBodyList;

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        this.OrderType = orderType;
    }

    public String getExtra() {
        return Extra;
    }

    public void setExtra(String extra) {
        this.Extra = extra;
    }

    public List<OrderBody> getOrderBodyList() {
        return OrderBodyList;
    }

    public void setOrderBodyList(List<OrderBody> orderBodyList) {
        this.OrderBodyList = orderBodyList;
    }

    /** One opening stored in the door: time, card number or password. */
    public static class OrderBody {
        private String Time;
        private String InnerNumber;
        private String Pwd;
    
        public String getTime() {
            return Time;
        }
    
        public void setTime(String time) {
            this.Time = time;
        }
    
        public String getInnerNumber() {
            return InnerNumber;
        }
    
        public void setInnerNumber(String innerNumber) {
            this.InnerNumber = innerNumber;
        }
    
        public String getPwd() {
            return Pwd;
        }
    
        public void setPwd(String pwd) {
            this.Pwd = pwd;
        }
    }
}
