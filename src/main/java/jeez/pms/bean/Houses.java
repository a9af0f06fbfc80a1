package jeez.pms.bean;

import java.util.List;

public class Houses {
    private List<CustomerHouse> List;

    public List<CustomerHouse> getList() {
        return List;
    }
}
