/*
 * Wraps the list of progress entries; the list is stored and returned by reference, so callers
 * share it.
 */
package jeez.pms.bean;

import java.util.List;

public class LegacyProjectRates {
    private List<LegacyProjectRate> Rates;

    public List<LegacyProjectRate> getRates() {
        return Rates;
    }

    public void setRates(List<LegacyProjectRate> Rates) {
        this.Rates = Rates;
    }
}
