/*
 * Serializable work journal entry. It holds a program name, code and ID, progress, employee name
 * and ID, time and remark, plus its items, user list and images, nested LogItems, and an
 * accessories ID. Several fields can be read and written. LogItems, AccessoriesID and _id are
 * read-only, while EmployeeId, Programcode, Items, UserList and Images can only be set.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class Journal implements Serializable {
    private LogItems LogItems;
    private String Programname;
    private String Progress;
    /**
     * Employee holds a name string and EmployeeId an int, and each is set on its own.
     */
    private String Employee;
    private int ID;
    private int AccessoriesID;
    private int ProgramId;
    private String Time;
    private String Remark;
    /**
     * _id is a string kept apart from the int ID, and nothing here links the two.
     */
    private String _id;
    private int EmployeeId;
    private String Programcode;
    /**
     * Items and Images are held as the very lists the setters receive. Java serialization of a
     * Journal needs those lists, their elements and LogItems to be serializable whenever they are
     * present.
     */
    private List<JournalItem> Items;
    private String UserList;
    private List<Accessory> Images;

    public LogItems getLogItems() {
        return LogItems;
    }

    public String getProgramname() {
        return Programname;
    }

    public void setProgramname(String Programname) {
        this.Programname = Programname;
    }

    public String getProgress() {
        return Progress;
    }

    public void setProgress(String Progress) {
        this.Progress = Progress;
    }

    public String getEmployee() {
        return Employee;
    }

    public void setEmployee(String Employee) {
        this.Employee = Employee;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public int getProgramId() {
        return ProgramId;
    }

    public void setProgramId(int ProgramId) {
        this.ProgramId = ProgramId;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String get_id() {
        return _id;
    }

    public void setEmployeeId(int EmployeeId) {
        this.EmployeeId = EmployeeId;
    }

    public void setProgramcode(String Programcode) {
        this.Programcode = Programcode;
    }

    public void setItems(List<JournalItem> Items) {
        this.Items = Items;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }

    public void setImages(List<Accessory> Images) {
        this.Images = Images;
    }
}
