/*
 * Wraps a list of license returns, returned by reference and null until assigned.
 */
package jeez.pms.bean;

import java.util.List;

public class LicenseReturns {
    private List<LicenseReturn> List;

    public List<LicenseReturn> getList() {
        return List;
    }
}
