/*
 * Wraps a read-only list of ContentValue entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class QualityLevelLists {
    private List<ContentValue> QualityLevelList;

    public List<ContentValue> getQualityLevelList() {
        return QualityLevelList;
    }
}
