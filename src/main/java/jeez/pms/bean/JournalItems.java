/*
 * Wraps a list of JournalItem entries behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class JournalItems {
    private List<JournalItem> JournalItems;

    public List<JournalItem> getJournalItems() {
        return JournalItems;
    }
}
