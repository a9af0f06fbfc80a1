package jeez.pms.bean;

public class WareHouseBill {
}
