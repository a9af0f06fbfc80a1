package jeez.pms.bean;

public class Satisfaction {
}
