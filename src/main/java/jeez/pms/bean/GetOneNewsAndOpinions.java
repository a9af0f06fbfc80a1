package jeez.pms.bean;

public class GetOneNewsAndOpinions {
    private String Dealer;
    private Accessories Accessories;
    private Opinions Opinions;
    private int CanCheck;
    private String DealData;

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

    /** The bill's own XML, which the bill screens read into their bean; "" when the server sent none. */
    public String ConvertDealData() {
        return DealData == null ? "" : DealData;
    }
}
