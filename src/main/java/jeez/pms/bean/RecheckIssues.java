package jeez.pms.bean;

public class RecheckIssues {
    private int IsDownloaded;
    private int CurTemporaryID;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public int getCurTemporaryID() {
        return CurTemporaryID;
    }
}
