/*
 * Carries RecheckIssue rows beside IsDownloaded and CurTemporaryID, both read-only ints, 0 until
 * filled.
 */
package jeez.pms.bean;

import java.util.List;

public class RecheckIssues {
    private int IsDownloaded;
    private int CurTemporaryID;
    private List<RecheckIssue> List;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public int getCurTemporaryID() {
        return CurTemporaryID;
    }
}
