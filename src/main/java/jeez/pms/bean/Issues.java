/*
 * Wraps a list of Issue records with a getter, and a setter that stores the given list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class Issues {
    private List<Issue> Issues;

    public List<Issue> getIssues() {
        return Issues;
    }

    public void setIssues(List<Issue> Issues) {
        this.Issues = Issues;
    }
}
