/*
 * Serializable holder of a list of ExamineItem; the setter stores the given list itself, not a
 * copy.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class ExamineDetails implements Serializable {
    private List<ExamineItem> ExamineItem;

    public List<ExamineItem> getExamineItem() {
        return ExamineItem;
    }

    public void setExamineItem(List<ExamineItem> ExamineItem) {
        this.ExamineItem = ExamineItem;
    }
}
