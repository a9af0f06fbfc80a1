package jeez.pms.mobilesys.gps;

/**
 * Tracks a business trip (extras "OutID", "Type" = 1, "EmployeeID") the same way as the out-work
 * tracker; it runs until the service is stopped.
 */
public class TravelService extends JeezGPSService {
    @Override
    protected boolean shouldStop() {
        return false;
    }
}
