/*
 * Read-only bundle of pending device maintenance: the entry list, accessories, dealer name,
 * opinions, a CanCheck value and a check message ID. CanCheck is an int, not a boolean, and
 * nothing here limits its range.
 */
package jeez.pms.bean;

public class MaintainUndealDatas {
    private MaintainUndealData MaintainUndealData;
    private Accessories Accessories;
    private String Dealer;
    private Opinions Opinions;
    private int CanCheck;
    private int CheckMsgID;

    public MaintainUndealData getMaintainUndealData() {
        return MaintainUndealData;
    }

    public Accessories getAccessories() {
        return Accessories;
    }

    public String getDealer() {
        return Dealer;
    }

    public Opinions getOpinions() {
        return Opinions;
    }

    public int getCanCheck() {
        return CanCheck;
    }

    public int getCheckMsgID() {
        return CheckMsgID;
    }
}
