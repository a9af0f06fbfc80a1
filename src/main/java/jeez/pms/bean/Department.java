package jeez.pms.bean;

public class Department {
    private int Hierarchy;
    private int ID;
    private int ChildrenCount;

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
}
