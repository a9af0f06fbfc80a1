/*
 * Serializable, getter-only record of one follow-up entry: resolve time and description,
 * improvement text, and the IsResolve flag (read through isIsResolve).
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ComplainItem implements Serializable {
    private String ResolveTime;
    private String Improve;
    private String ResolveDescription;
    private boolean IsResolve;

    public String getResolveTime() {
        return ResolveTime;
    }

    public String getImprove() {
        return Improve;
    }

    public String getResolveDescription() {
        return ResolveDescription;
    }

    public boolean isIsResolve() {
        return IsResolve;
    }
}
