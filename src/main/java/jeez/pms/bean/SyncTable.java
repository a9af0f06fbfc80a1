/*
 * Holds the same four int fields as Sync plus a Name string, each set through a setter with no
 * check. As in Sync, the times are plain ints, and nothing compares them with one another.
 */
package jeez.pms.bean;

public class SyncTable {
    private String Name;
    private int InsertTime;
    private int UpdateTime;
    private int DeleteTime;
    private int EntityID;

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setInsertTime(int InsertTime) {
        this.InsertTime = InsertTime;
    }

    public void setUpdateTime(int UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public void setDeleteTime(int DeleteTime) {
        this.DeleteTime = DeleteTime;
    }

    public void setEntityID(int EntityID) {
        this.EntityID = EntityID;
    }
}
