/*
 * Serializable maintenance check item: name and content are read-only, while the Checked flag can
 * be flipped through setChecked.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class MaintainItem implements Serializable {
    private boolean Checked;
    private String Name;
    private String Content;

    public boolean getChecked() {
        return Checked;
    }

    public void setChecked(boolean Checked) {
        this.Checked = Checked;
    }

    public String getName() {
        return Name;
    }

    public String getContent() {
        return Content;
    }
}
