package jeez.pms.bean;

public class Organize {
}
