/*
 * Wraps a single MTS value, exposed read-only through getMTS.
 */
package jeez.pms.bean;

public class BackMsg {
    private MTS MTS;

    public MTS getMTS() {
        return MTS;
    }
}
