/*
 * Collects the values of one maintenance plan run: plan and type IDs, the plan-date ID, equipment
 * archive IDs, begin and end dates, content, description, an exception flag, check items,
 * materials, images and a user list. It has only setters, so this class never reads any value
 * back, and callers build it field by field.
 */
package jeez.pms.bean;

import java.util.List;

public class MaintianPlanViewModel {
    private List<Accessory> Images;
    private int MsgID;
    private int PlanId;
    private int MaintianTypeID;
    private int EpuipMentPlanDateID;
    /**
     * EquipmentArchivesID and EquipmentArchivesIDs are separate strings set by separate setters;
     * nothing here derives one from the other.
     */
    private String EquipmentArchivesID;
    private String BeginDate;
    private String EndDate;
    private String Content;
    private String Description;
    /**
     * As a simple name in expressions inside this class, Exception means this boolean field, not
     * java.lang.Exception.
     */
    private boolean Exception;
    private String UserList;
    private List<MaintainItem> MaintainItems;
    private String EquipmentArchivesIDs;
    private List<Material> Materials;

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setPlanId(int PlanId) {
        this.PlanId = PlanId;
    }

    public void setMaintianTypeID(int MaintianTypeID) {
        this.MaintianTypeID = MaintianTypeID;
    }

    public void setEpuipMentPlanDateID(int EpuipMentPlanDateID) {
        this.EpuipMentPlanDateID = EpuipMentPlanDateID;
    }

    public void setEquipmentArchivesID(String EquipmentArchivesID) {
        this.EquipmentArchivesID = EquipmentArchivesID;
    }

    public void setBeginDate(String BeginDate) {
        this.BeginDate = BeginDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setException(boolean Exception) {
        this.Exception = Exception;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setMaintainItems(List<MaintainItem> MaintainItems) {
        this.MaintainItems = MaintainItems;
    }

    public void setEquipmentArchivesIDs(String EquipmentArchivesIDs) {
        this.EquipmentArchivesIDs = EquipmentArchivesIDs;
    }

    public void setMaterials(List<Material> Materials) {
        this.Materials = Materials;
    }
}
