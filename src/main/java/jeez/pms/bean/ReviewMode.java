package jeez.pms.bean;

public class ReviewMode {
}
