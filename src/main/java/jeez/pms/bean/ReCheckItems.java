package jeez.pms.bean;

import java.util.List;

public class ReCheckItems {
    private List<ReCheckItem> List;

    public List<ReCheckItem> getList() {
        return List;
    }
}
