package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class EquipmentBill implements Serializable {
    private int BillID;
    private String LineID;
    private String ID;
    private String Line;
    /** when the round is due, the second line of the bill list */
    private String PlanTime;
    /** the round's points in order, one row per inspection item of each point (see PointItemViewModel) */
    private List<PointItemViewModel> Points;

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

    public String getPlanTime() {
        return PlanTime;
    }

    public List<PointItemViewModel> getPoints() {
        return Points;
    }
}
