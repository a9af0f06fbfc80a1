/*
 * Department node with a Name, ID, Hierarchy and ChildrenCount. Hierarchy and ChildrenCount can be
 * set, while ID and Name are read-only.
 */
package jeez.pms.bean;

public class Department {
    private int Hierarchy;
    private int ID;
    private int ChildrenCount;
    private String Name;

    public int getHierarchy() {
        return Hierarchy;
    }

    public void setHierarchy(int Hierarchy) {
        this.Hierarchy = Hierarchy;
    }

    public int getID() {
        return ID;
    }

    public int getChildrenCount() {
        return ChildrenCount;
    }

    public void setChildrenCount(int ChildrenCount) {
        this.ChildrenCount = ChildrenCount;
    }

    public String getName() {
        return Name;
    }
}
