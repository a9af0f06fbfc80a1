/*
 * Serializable line of a journal: the item, its result, a DID string, a description, and the
 * employee's ID and name. Every field except Employee can be read back; Employee can only be set,
 * and setting EmployeeId does not change it.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class JournalItem implements Serializable {
    private String Item;
    private String Result;
    private String DID;
    private String Description;
    private int EmployeeId;
    private String Employee;

    public String getItem() {
        return Item;
    }

    public void setItem(String Item) {
        this.Item = Item;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(int EmployeeId) {
        this.EmployeeId = EmployeeId;
    }

    public void setEmployee(String Employee) {
        this.Employee = Employee;
    }
}
