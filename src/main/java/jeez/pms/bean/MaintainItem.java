package jeez.pms.bean;

import java.io.Serializable;

public class MaintainItem implements Serializable {
    private boolean Checked;

    public boolean getChecked() {
        return Checked;
    }
}
