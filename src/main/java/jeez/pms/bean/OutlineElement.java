/*
 * Mutable outline node that carries its own Id, a Parent id and a Level, along with Expanded, Find
 * and Ischeck flags that can be toggled after construction.
 */
package jeez.pms.bean;

public class OutlineElement {
    /**
     * MhasChild has a getter but no setter, and MhasParent has neither, so after construction both
     * keep the values first given.
     */
    private boolean MhasChild;
    private boolean Expanded;
    private String OutlineTitle;
    private boolean Find;
    private boolean Ischeck;
    private int Id;
    private int Level;
    private int Parent;
    private boolean MhasParent;

    /**
     * Leaves every field at its default: ints 0, strings null, booleans false.
     */
    public OutlineElement() {
    }

    /**
     * Sets seven fields from the arguments and leaves Find and Ischeck false; nothing checks that
     * Parent and Level agree with MhasParent or MhasChild.
     */
    public OutlineElement(int Id, String OutlineTitle, boolean MhasParent, boolean MhasChild, int Parent, int Level, boolean Expanded) {
        this.Id = Id;
        this.OutlineTitle = OutlineTitle;
        this.MhasParent = MhasParent;
        this.MhasChild = MhasChild;
        this.Parent = Parent;
        this.Level = Level;
        this.Expanded = Expanded;
    }

    public boolean isMhasChild() {
        return MhasChild;
    }

    public boolean isExpanded() {
        return Expanded;
    }

    public void setExpanded(boolean Expanded) {
        this.Expanded = Expanded;
    }

    public String getOutlineTitle() {
        return OutlineTitle;
    }

    public boolean isFind() {
        return Find;
    }

    public void setFind(boolean Find) {
        this.Find = Find;
    }

    public void setIscheck(boolean Ischeck) {
        this.Ischeck = Ischeck;
    }

    public boolean isIscheck() {
        return Ischeck;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    public int getParent() {
        return Parent;
    }

    public void setParent(int Parent) {
        this.Parent = Parent;
    }
}
