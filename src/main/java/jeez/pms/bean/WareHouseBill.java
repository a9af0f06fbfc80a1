/*
 * Holds one warehouse bill as plain fields: the warehouse, material use type, department and
 * employee, each as an int ID beside a name where one exists, plus an apply date, a remark, its
 * Material lines and its own ID. Each accessor only stores or returns a field.
 */
package jeez.pms.bean;

import java.util.List;

public class WareHouseBill {
    /**
     * Nothing ties an ID to its name: setting WareHouseID leaves WareHouseName as it was, and
     * unset IDs read 0.
     */
    private int WareHouseID;
    private String WareHouseName;
    private int MatUseTypeID;
    private int DeptID;
    private String DeptName;
    private int EmployeeID;
    private String EmployeeName;
    /**
     * ApplyDate is kept as text; no date format is parsed or enforced here.
     */
    private String ApplyDate;
    private String Remark;
    private List<Material> Materials;
    private int ID;

    public int getWareHouseID() {
        return WareHouseID;
    }

    public void setWareHouseID(int WareHouseID) {
        this.WareHouseID = WareHouseID;
    }

    public String getWareHouseName() {
        return WareHouseName;
    }

    public void setWareHouseName(String WareHouseName) {
        this.WareHouseName = WareHouseName;
    }

    public int getMatUseTypeID() {
        return MatUseTypeID;
    }

    public void setMatUseTypeID(int MatUseTypeID) {
        this.MatUseTypeID = MatUseTypeID;
    }

    public int getDeptID() {
        return DeptID;
    }

    public void setDeptID(int DeptID) {
        this.DeptID = DeptID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String DeptName) {
        this.DeptName = DeptName;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String EmployeeName) {
        this.EmployeeName = EmployeeName;
    }

    public String getApplyDate() {
        return ApplyDate;
    }

    public void setApplyDate(String ApplyDate) {
        this.ApplyDate = ApplyDate;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public List<Material> getMaterials() {
        return Materials;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getMaterials.
     */
    public void setMaterials(List<Material> Materials) {
        this.Materials = Materials;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
