/*
 * Entry with an ID, Level, ParentID, an IsGroup flag, Number, Name and SortLetters, each assigned
 * through a setter with no checks. Name and SortLetters also have getters for reading them back.
 * Ints never set read 0 and IsGroup reads false.
 */
package jeez.pms.bean;

public class SortModel1 {
    private int ID;
    private int Level;
    private String SortLetters;
    private String Name;
    private String Number;
    private int ParentID;
    private boolean IsGroup;

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    public void setSortLetters(String SortLetters) {
        this.SortLetters = SortLetters;
    }

    public String getSortLetters() {
        return SortLetters;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public void setParentID(int ParentID) {
        this.ParentID = ParentID;
    }

    public void setIsGroup(boolean IsGroup) {
        this.IsGroup = IsGroup;
    }
}
