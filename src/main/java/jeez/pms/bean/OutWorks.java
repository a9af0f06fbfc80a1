/*
 * Wraps OutWork entries in a field also named OutWorks; starts null.
 */
package jeez.pms.bean;

import java.util.List;

public class OutWorks {
    private List<OutWork> OutWorks;

    public List<OutWork> getOutWorks() {
        return OutWorks;
    }
}
