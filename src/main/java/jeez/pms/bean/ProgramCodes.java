/*
 * Wraps ProgramCode entries in a field named List, read through getList.
 */
package jeez.pms.bean;

import java.util.List;

public class ProgramCodes {
    private List<ProgramCode> List;

    public List<ProgramCode> getList() {
        return List;
    }
}
