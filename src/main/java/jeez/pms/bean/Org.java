package jeez.pms.bean;

public class Org {
    private int Hierarchy;
    private Orgs Orgs;
    private int ChildrenCount;
    private Departments Departments;

    public void setHierarchy(int Hierarchy) {
        this.Hierarchy = Hierarchy;
    }

    public Orgs getOrgs() {
        return Orgs;
    }

    public void setChildrenCount(int ChildrenCount) {
        this.ChildrenCount = ChildrenCount;
    }

    public Departments getDepartments() {
        return Departments;
    }
}
