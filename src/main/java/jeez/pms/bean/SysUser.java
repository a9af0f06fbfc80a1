/*
 * User or group node with ParentID, Level, ID, Number, Name and an IsGroup flag. Only ID and Level
 * can be set, so the rest must come in through direct field writes. The getter isIsGroup takes its
 * name from putting is in front of the field name.
 */
package jeez.pms.bean;

public class SysUser {
    private int ParentID;
    private String Number;
    private String Name;
    private boolean IsGroup;
    private int ID;
    private int Level;

    public int getParentID() {
        return ParentID;
    }

    public String getNumber() {
        return Number;
    }

    public String getName() {
        return Name;
    }

    public boolean isIsGroup() {
        return IsGroup;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }
}
