/*
 * Wraps a list of Type entries; the getter returns the stored list.
 */
package jeez.pms.bean;

import java.util.List;

public class ServiceType {
    private List<Type> Type;

    public List<Type> getType() {
        return Type;
    }
}
