package jeez.pms.bean;

public class License {
}
