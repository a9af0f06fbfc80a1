/*
 * Holder for handling one maintenance plan record: content, an exception flag, check status, end
 * and check dates, a user list, description, images, materials, and the message and record IDs.
 * Every field has a setter and none has a getter. Dates, status and the user list stay strings, so
 * no format is checked here.
 */
package jeez.pms.bean;

import java.util.List;

public class HandleMaintainPlan {
    private String Content;
    private boolean Exception;
    private String CheckStatus;
    private String EndDate;
    private String UserList;
    private String Description;
    private List<Accessory> Images;
    /**
     * MsgID and RecordID are ints, so any that are left unset read 0.
     */
    private int MsgID;
    private int RecordID;
    private List<Material> Materials;
    private String CheckDate;

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setException(boolean Exception) {
        this.Exception = Exception;
    }

    public void setCheckStatus(String CheckStatus) {
        this.CheckStatus = CheckStatus;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setRecordID(int RecordID) {
        this.RecordID = RecordID;
    }

    public void setMaterials(List<Material> Materials) {
        this.Materials = Materials;
    }

    public void setCheckDate(String CheckDate) {
        this.CheckDate = CheckDate;
    }
}
