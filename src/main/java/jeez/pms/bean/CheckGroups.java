package jeez.pms.bean;

import java.util.List;

public class CheckGroups {
    private List<CheckGroups.CheckGroup> CheckGroupList;

    public List<CheckGroups.CheckGroup> getCheckGroupList() {
        return CheckGroupList;
    }

    public static class CheckGroup {

        private String CheckGroupName;
        private CheckGroups.CheckTypes CheckTypes;
        private int CheckGroupID;

        public String getCheckGroupName() {
            return CheckGroupName;
        }

        public CheckGroups.CheckTypes getCheckTypes() {
            return CheckTypes;
        }

        public int getCheckGroupID() {
            return CheckGroupID;
        }
    }

    public static class CheckTypes {

        private List<CheckGroups.CheckTypeItem> CheckType;

        public List<CheckGroups.CheckTypeItem> getCheckType() {
            return CheckType;
        }
    }

    public static class CheckTypeItem {

        private int CheckTypeID;
        private String CheckTypeName;
        private String Standard;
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
