/*
 * Holds four ints, InsertTime, UpdateTime, DeleteTime and EntityID, each with a plain getter and
 * setter. The times are ints rather than dates or longs, so they are limited to the int range, up
 * to 2147483647, and nothing checks their order or sign.
 */
package jeez.pms.bean;

public class Sync {
    private int InsertTime;
    private int UpdateTime;
    private int DeleteTime;
    private int EntityID;

    public int getInsertTime() {
        return InsertTime;
    }

    public void setInsertTime(int InsertTime) {
        this.InsertTime = InsertTime;
    }

    public int getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(int UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public int getDeleteTime() {
        return DeleteTime;
    }

    public void setDeleteTime(int DeleteTime) {
        this.DeleteTime = DeleteTime;
    }

    public int getEntityID() {
        return EntityID;
    }

    public void setEntityID(int EntityID) {
        this.EntityID = EntityID;
    }
}
