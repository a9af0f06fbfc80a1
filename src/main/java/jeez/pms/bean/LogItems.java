package jeez.pms.bean;

import java.util.List;

public class LogItems {
    private List<JournalItem> Items;

    public List<JournalItem> getItems() {
        return Items;
    }
}
