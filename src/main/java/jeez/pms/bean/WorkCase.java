package jeez.pms.bean;

public class WorkCase {
}
