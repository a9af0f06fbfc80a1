/*
 * Holds a list of Undeal entries behind a getter; the field shares its name with the element type.
 */
package jeez.pms.bean;

import java.util.List;

public class UnDealed {
    private List<Undeal> Undeal;

    public List<Undeal> getUndeal() {
        return Undeal;
    }
}
