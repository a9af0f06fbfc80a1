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

    /** The current deal data as one line: dealer, whether it can be checked, opinion and attachment counts. */
    public String ConvertDealData() {
        int opinions = Opinions == null || Opinions.getOpinions() == null ? 0 : Opinions.getOpinions().size();
        int files = Accessories == null || Accessories.getAccessoryList() == null ? 0 : Accessories.getAccessoryList().size();
        return "Dealer=" + (Dealer == null ? "" : Dealer) + ";CanCheck=" + CanCheck + ";Opinions=" + opinions + ";Accessories=" + files;
    }
}
