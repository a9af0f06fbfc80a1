/*
 * Wraps a list of CarLicense entries under the field name Lists. The getter returns the list
 * itself.
 */
package jeez.pms.bean;

import java.util.List;

public class CarLicenses {
    private List<CarLicense> Lists;

    public List<CarLicense> getLists() {
        return Lists;
    }
}
