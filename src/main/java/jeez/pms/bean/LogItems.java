/*
 * Serializable wrapper around a list of journal items, returned by reference, null if unset.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class LogItems implements Serializable {
    private List<JournalItem> Items;

    public List<JournalItem> getItems() {
        return Items;
    }
}
