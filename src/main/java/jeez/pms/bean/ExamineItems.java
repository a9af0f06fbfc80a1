/*
 * Groups a list of ExamineItem under a parent item name and ID. All three are set and read
 * independently, and setExamineItem keeps the caller's list instance, so edits to that list show
 * here. ParentItemID defaults to 0 and the other two fields to null.
 */
package jeez.pms.bean;

import java.util.List;

public class ExamineItems {
    private List<ExamineItem> ExamineItem;
    private String ParentItemName;
    private int ParentItemID;

    public List<ExamineItem> getExamineItem() {
        return ExamineItem;
    }

    public void setExamineItem(List<ExamineItem> ExamineItem) {
        this.ExamineItem = ExamineItem;
    }

    public String getParentItemName() {
        return ParentItemName;
    }

    public void setParentItemName(String ParentItemName) {
        this.ParentItemName = ParentItemName;
    }

    public int getParentItemID() {
        return ParentItemID;
    }

    public void setParentItemID(int ParentItemID) {
        this.ParentItemID = ParentItemID;
    }
}
