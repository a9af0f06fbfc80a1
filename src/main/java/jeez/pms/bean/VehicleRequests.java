/*
 * Wraps one list of VehicleRequest values, exposed through a getter only.
 */
package jeez.pms.bean;

import java.util.List;

public class VehicleRequests {
    private List<VehicleRequest> Lists;

    public List<VehicleRequest> getLists() {
        return Lists;
    }
}
