/*
 * Pairs a Count with a nested Members holder of Member items; Count is stored separately, so it
 * need not equal getMembers().getList().size().
 */
package jeez.pms.bean;

import java.util.List;

public class FamilyMembers {
    private int Count;
    private Members Members;

    public int getCount() {
        return Count;
    }

    public Members getMembers() {
        return Members;
    }

    public static class Members {
        private List<Member> List;

        public List<Member> getList() {
            return List;
        }
    }
}
