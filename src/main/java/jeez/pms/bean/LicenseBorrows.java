/*
 * Wraps a list of loan records, returned by reference and null until assigned.
 */
package jeez.pms.bean;

import java.util.List;

public class LicenseBorrows {
    private List<LicenseBorrow> List;

    public List<LicenseBorrow> getList() {
        return List;
    }
}
