/*
 * Takes values through setters only, with no getters: int organization, community and building IDs
 * plus an OtherParam string. Unset IDs stay 0 and OtherParam stays null.
 */
package jeez.pms.bean;

public class RoomOrgCommunityBuilding {
    private int OrgId;
    private int CommunityId;
    private int BuildingId;
    private String OtherParam;

    public void setOrgId(int OrgId) {
        this.OrgId = OrgId;
    }

    public void setCommunityId(int CommunityId) {
        this.CommunityId = CommunityId;
    }

    public void setBuildingId(int BuildingId) {
        this.BuildingId = BuildingId;
    }

    public void setOtherParam(String OtherParam) {
        this.OtherParam = OtherParam;
    }
}
