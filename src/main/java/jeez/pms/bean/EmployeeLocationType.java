package jeez.pms.bean;

/** The "Type" extra of the employee track screen; an out-work track is sent as 0. */
public class EmployeeLocationType {
    public static final int TRAVELAPPLY = 1;
}
