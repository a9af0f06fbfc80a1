/*
 * Serializable name and ID of a construction unit, with getters only; no method here assigns
 * either.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class LegacyConstructUnitbean implements Serializable {
    private String Name;
    private int ID;

    public String getName() {
        return Name;
    }

    public int getID() {
        return ID;
    }
}
