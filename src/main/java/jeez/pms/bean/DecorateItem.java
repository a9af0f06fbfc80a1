package jeez.pms.bean;

public class DecorateItem {
}
