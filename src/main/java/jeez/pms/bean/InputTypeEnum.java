package jeez.pms.bean;

public class InputTypeEnum {
    public static String Handler;
}
