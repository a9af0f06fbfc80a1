package jeez.pms.bean;

public class InspectionInfoItemServiceBill {
}
