/*
 * Holds one examination item: its title, standard and points, pass state, not-passed description,
 * reform details, responsible employee and attachments. Every field except ItemCanChange has a
 * getter and a setter. None of the accessors checks or derives values, so any link between fields,
 * such as points and pass state, is left to callers. It is Serializable, so a non-null Accessories
 * must also be serializable when the object is written.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ExamineItem implements Serializable {
    private boolean CanDelete;
    private String ItemTitle;
    private String Item;
    private String Standard;
    /**
     * ShouldPoint and DeductPoint are floats set independently, and nothing here keeps DeductPoint
     * within 0 to ShouldPoint. Float rounding can show: 0.1f widened to double reads as
     * 0.10000000149011612.
     */
    private float ShouldPoint;
    /**
     * CheckContType is a number and CheckContTypeName its separate text; setting one does not
     * update the other.
     */
    private int CheckContType;
    private float DeductPoint;
    private String NoPassDes;
    private String CheckContent;
    /**
     * IsPass defaults to false, so a new item reads as not passed until setIsPass(true); isIsPass
     * gives the JavaBeans property name isPass.
     */
    private boolean IsPass;
    /**
     * Employee is a name string and EmployeeID a separate int, so both must be set to keep them
     * consistent.
     */
    private String Employee;
    /**
     * ReFormLimite is free text; no format is checked here.
     */
    private String ReFormLimite;
    private String Memo;
    private String CheckResult;
    private String Zldj;
    private String ReformContent;
    private String ReformResult;
    /**
     * CheckContID and ZldjID are ints kept beside the CheckContent and Zldj strings; IDs and text
     * are stored separately and never synchronised.
     */
    private int CheckContID;
    private int ZldjID;
    /**
     * The field shares its name with its type; Java keeps type and variable names apart, so
     * Accessories in a type position still means the class.
     */
    private Accessories Accessories;
    private String CheckContTypeName;
    /**
     * ItemCanChange can be written but not read through this class, while CanDelete has both
     * accessors; both default to false.
     */
    private boolean ItemCanChange;
    private int EmployeeID;

    public boolean isCanDelete() {
        return CanDelete;
    }

    public void setCanDelete(boolean CanDelete) {
        this.CanDelete = CanDelete;
    }

    public String getItemTitle() {
        return ItemTitle;
    }

    public void setItemTitle(String ItemTitle) {
        this.ItemTitle = ItemTitle;
    }

    public String getItem() {
        return Item;
    }

    public void setItem(String Item) {
        this.Item = Item;
    }

    public String getStandard() {
        return Standard;
    }

    public void setStandard(String Standard) {
        this.Standard = Standard;
    }

    public float getShouldPoint() {
        return ShouldPoint;
    }

    public void setShouldPoint(float ShouldPoint) {
        this.ShouldPoint = ShouldPoint;
    }

    public int getCheckContType() {
        return CheckContType;
    }

    public void setCheckContType(int CheckContType) {
        this.CheckContType = CheckContType;
    }

    public float getDeductPoint() {
        return DeductPoint;
    }

    public void setDeductPoint(float DeductPoint) {
        this.DeductPoint = DeductPoint;
    }

    public String getNoPassDes() {
        return NoPassDes;
    }

    public void setNoPassDes(String NoPassDes) {
        this.NoPassDes = NoPassDes;
    }

    public String getCheckContent() {
        return CheckContent;
    }

    public void setCheckContent(String CheckContent) {
        this.CheckContent = CheckContent;
    }

    public boolean isIsPass() {
        return IsPass;
    }

    public void setIsPass(boolean IsPass) {
        this.IsPass = IsPass;
    }

    public String getEmployee() {
        return Employee;
    }

    public void setEmployee(String Employee) {
        this.Employee = Employee;
    }

    public String getReFormLimite() {
        return ReFormLimite;
    }

    public void setReFormLimite(String ReFormLimite) {
        this.ReFormLimite = ReFormLimite;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public String getCheckResult() {
        return CheckResult;
    }

    public void setCheckResult(String CheckResult) {
        this.CheckResult = CheckResult;
    }

    public String getZldj() {
        return Zldj;
    }

    public void setZldj(String Zldj) {
        this.Zldj = Zldj;
    }

    public String getReformContent() {
        return ReformContent;
    }

    public void setReformContent(String ReformContent) {
        this.ReformContent = ReformContent;
    }

    public String getReformResult() {
        return ReformResult;
    }

    public void setReformResult(String ReformResult) {
        this.ReformResult = ReformResult;
    }

    public int getCheckContID() {
        return CheckContID;
    }

    public void setCheckContID(int CheckContID) {
        this.CheckContID = CheckContID;
    }

    public int getZldjID() {
        return ZldjID;
    }

    public void setZldjID(int ZldjID) {
        this.ZldjID = ZldjID;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public void setAccessories(Accessories Accessories) {
        this.Accessories = Accessories;
    }

    public String getCheckContTypeName() {
        return CheckContTypeName;
    }

    public void setCheckContTypeName(String CheckContTypeName) {
        this.CheckContTypeName = CheckContTypeName;
    }

    public void setItemCanChange(boolean ItemCanChange) {
        this.ItemCanChange = ItemCanChange;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }
}
