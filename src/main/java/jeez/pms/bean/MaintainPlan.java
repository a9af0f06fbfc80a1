/*
 * Serializable read-only maintenance plan: its ID, bill number, type as name plus ID, equipment
 * type, name, message ID, plan-date ID and content, plus nested equipment and plan-date wrappers.
 * No method assigns any field, so every value comes from outside this class, and the nested lists
 * are reached in two steps, such as getPlans().getPlans().
 */
package jeez.pms.bean;

import java.io.Serializable;

public class MaintainPlan implements Serializable {
    private MaintainEquipmentData MaintainEquipmentList;
    private MaintianPlanDateData Plans;
    private int PlanId;
    private String BillNo;
    private String MaintianType;
    private int MaintianTypeID;
    private String EquipmentType;
    private String MaintianName;
    private int MsgID;
    private int EpuipMentPlanDateID;
    private String Content;

    public MaintainEquipmentData getMaintainEquipmentList() {
        return MaintainEquipmentList;
    }

    public MaintianPlanDateData getPlans() {
        return Plans;
    }

    public int getPlanId() {
        return PlanId;
    }

    public String getBillNo() {
        return BillNo;
    }

    public String getMaintianType() {
        return MaintianType;
    }

    public int getMaintianTypeID() {
        return MaintianTypeID;
    }

    public String getEquipmentType() {
        return EquipmentType;
    }

    public String getMaintianName() {
        return MaintianName;
    }

    public int getMsgID() {
        return MsgID;
    }

    public int getEpuipMentPlanDateID() {
        return EpuipMentPlanDateID;
    }

    public String getContent() {
        return Content;
    }
}
