package jeez.pms.bean;

import java.io.Serializable;

public class EquipmentBill implements Serializable {
    private int BillID;
    private String LineID;
    private String ID;
    private String Line;

    public int getBillID() {
        return BillID;
    }

    public String getLineID() {
        return LineID;
    }

    public String getID() {
        return ID;
    }

    public String getLine() {
        return Line;
    }
}
