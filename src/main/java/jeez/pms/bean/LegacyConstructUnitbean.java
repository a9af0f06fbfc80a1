package jeez.pms.bean;

import java.io.Serializable;

public class LegacyConstructUnitbean implements Serializable {
    private String Name;
    private String ID;

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }
}
