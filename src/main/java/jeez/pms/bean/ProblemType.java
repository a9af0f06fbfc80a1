package jeez.pms.bean;

public class ProblemType {
}
