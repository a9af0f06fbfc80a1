/*
 * Holds one work log: employee ID and name, time, content text, attached Accessory images, a
 * UserList string, and work log items in two separate places, a nested WorkLogItemList wrapper and
 * a direct list. Accessors only store or return fields.
 */
package jeez.pms.bean;

import java.util.List;

public class WorkLog {
    private int EmployeeID;
    private String EmployeeName;
    private String Time;
    private String Content;
    private WorkLogItemList WorkLogItems;
    /**
     * Separate from WorkLogItems: setList fills only this field, and getWorkLogItems never
     * reflects it.
     */
    private List<WorkLogItem> List;
    private List<Accessory> Images;
    private String UserList;

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public WorkLogItemList getWorkLogItems() {
        return WorkLogItems;
    }

    public void setList(List<WorkLogItem> List) {
        this.List = List;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    /**
     * Static, so a wrapper can be created without a WorkLog instance.
     */
    public static class WorkLogItemList {
        private List<WorkLogItem> List;

        public List<WorkLogItem> getList() {
            return List;
        }

        public void setList(List<WorkLogItem> List) {
            this.List = List;
        }
    }
}
