/*
 * Wraps the child Org list that lets an Org nest further Org nodes; starts null.
 */
package jeez.pms.bean;

import java.util.List;

public class Orgs {
    private List<Org> List;

    public List<Org> getList() {
        return List;
    }
}
