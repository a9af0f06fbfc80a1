/*
 * Wraps a read-only list of Position entries, null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Positions {
    private List<Position> Positions;

    public List<Position> getPositions() {
        return Positions;
    }
}
