/*
 * Holds a list of UndertakeCheck entries behind a getter, with no setter.
 */
package jeez.pms.bean;

import java.util.List;

public class UndertakeChecks {
    private List<UndertakeCheck> UndertakeChecks;

    public List<UndertakeCheck> getUndertakeChecks() {
        return UndertakeChecks;
    }
}
