/*
 * Wraps a list of Journal entries behind one getter.
 */
package jeez.pms.bean;

import java.util.List;

public class Journals {
    private List<Journal> List;

    public List<Journal> getList() {
        return List;
    }
}
