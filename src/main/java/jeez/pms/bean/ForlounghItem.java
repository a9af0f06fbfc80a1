package jeez.pms.bean;

public class ForlounghItem {
}
