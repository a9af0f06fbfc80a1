package jeez.pms.bean;

public class OvertimeType {
}
