/*
 * Models a three-level tree. CheckGroups holds a list of CheckGroup. Each CheckGroup holds a
 * CheckTypes wrapper, which holds a list of CheckTypeItem with an id, name, standard text and
 * float total score. Every level is read-only, and the static nested classes need no outer
 * instance. Walking from group to item goes through getCheckGroupList, getCheckTypes and
 * getCheckType, and any level may be null if it was never filled.
 */
package jeez.pms.bean;

import java.util.List;

public class CheckGroups {
    private List<CheckGroup> CheckGroupList;

    public List<CheckGroup> getCheckGroupList() {
        return CheckGroupList;
    }

    /**
     * One group: its name, numeric id, and the CheckTypes wrapper for its items.
     */
    public static class CheckGroup {
        private String CheckGroupName;
        private CheckTypes CheckTypes;
        private int CheckGroupID;

        public String getCheckGroupName() {
            return CheckGroupName;
        }

        public CheckTypes getCheckTypes() {
            return CheckTypes;
        }

        public int getCheckGroupID() {
            return CheckGroupID;
        }
    }

    /**
     * Wraps the list of CheckTypeItem for one group. The getter returns the list itself.
     */
    public static class CheckTypes {
        private List<CheckTypeItem> CheckType;

        public List<CheckTypeItem> getCheckType() {
            return CheckType;
        }
    }

    /**
     * One check type with its id, name, standard text and maximum score.
     */
    public static class CheckTypeItem {
        private int CheckTypeID;
        private String CheckTypeName;
        private String Standard;
        /**
         * Is a float, which keeps about seven significant digits, so a score such as 0.1 is stored
         * approximately.
         */
        private float TotalScore;

        public int getCheckTypeID() {
            return CheckTypeID;
        }

        public String getCheckTypeName() {
            return CheckTypeName;
        }

        public String getStandard() {
            return Standard;
        }

        public float getTotalScore() {
            return TotalScore;
        }
    }
}
