/*
 * Wraps a Material list; with no setter here, a fresh instance's getMaterials returns null.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class Materials implements Serializable {
    private List<Material> Materials;

    public List<Material> getMaterials() {
        return Materials;
    }
}
