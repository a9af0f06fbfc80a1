package jeez.pms.bean;

public class InspectionFactory {

}
