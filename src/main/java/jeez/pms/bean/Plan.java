/*
 * Holds one plan date record: an int ID, a MaintainItems value and two strings. No setters exist,
 * so fields can be filled only reflectively or by deserialization.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Plan implements Serializable {
    private int EpuipMentPlanDateID;
    private MaintainItems MaintainItems;
    private String PlanDate;
    private String MaintianName;

    public int getEpuipMentPlanDateID() {
        return EpuipMentPlanDateID;
    }

    public MaintainItems getMaintainItems() {
        return MaintainItems;
    }

    public String getPlanDate() {
        return PlanDate;
    }

    public String getMaintianName() {
        return MaintianName;
    }
}
