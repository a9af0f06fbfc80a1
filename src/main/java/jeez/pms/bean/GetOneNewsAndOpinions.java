package jeez.pms.bean;

public class GetOneNewsAndOpinions {
    private String Dealer;
    private Accessories Accessories;
    private Opinions Opinions;
    private int CanCheck;

    public String getDealer() {
        return Dealer;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public Opinions getOpinions() {
        return Opinions;
    }

    public int getCanCheck() {
        return CanCheck;
    }
}
