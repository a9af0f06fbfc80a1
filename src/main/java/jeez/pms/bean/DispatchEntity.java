package jeez.pms.bean;

public class DispatchEntity {

}
