/*
 * Holds a CheckWork list in the field List, exposed only through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class CheckWorks {
    private List<CheckWork> List;

    public List<CheckWork> getList() {
        return List;
    }
}
