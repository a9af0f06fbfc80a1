/*
 * Wraps a read-only list of ProblemType entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class ProblemTypes {
    private List<ProblemType> ProblemTypes;

    public List<ProblemType> getProblemTypes() {
        return ProblemTypes;
    }
}
