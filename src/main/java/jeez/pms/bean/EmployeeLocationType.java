package jeez.pms.bean;

public class EmployeeLocationType {
    public static String TRAVELAPPLY;
}
