package jeez.pms.bean;

public class InspectionTypeEnum {
    public static String EQUIP;
    public static String AREA;
}
