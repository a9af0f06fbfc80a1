/*
 * Tree node: an Org holds an Orgs, whose list holds further Org nodes, along with Departments, a
 * name and two int counters.
 */
package jeez.pms.bean;

public class Org {
    private int Hierarchy;
    private Orgs Orgs;
    /**
     * ChildrenCount is set separately and is not computed from the size of the Orgs list, so the
     * two can differ.
     */
    private int ChildrenCount;
    private Departments Departments;
    private String Name;

    public void setHierarchy(int Hierarchy) {
        this.Hierarchy = Hierarchy;
    }

    public int getHierarchy() {
        return Hierarchy;
    }

    public Orgs getOrgs() {
        return Orgs;
    }

    public void setChildrenCount(int ChildrenCount) {
        this.ChildrenCount = ChildrenCount;
    }

    public int getChildrenCount() {
        return ChildrenCount;
    }

    public Departments getDepartments() {
        return Departments;
    }

    public String getName() {
        return Name;
    }
}
