package jeez.pms.bean;

import java.util.List;

public class ComplainItems {
    private List<ComplainItem> Complains;

    public List<ComplainItem> getComplains() {
        return Complains;
    }
}
