/*
 * Groups five lists of LegacyBaseItemBeam options, each wrapped in its own nested class: modes,
 * house statuses, levels, statuses and checks. A list is reached in two steps, as in
 * getLegacyLevel().getLegacyLevel(). Since no setters exist, either step may return null.
 */
package jeez.pms.bean;

import java.util.List;

public class LegacyBaseBean {
    private LegacyMode LegacyMode;
    private LegacyHouseSta LegacyHouseSta;
    private LegacyLevel LegacyLevel;
    private LegacyStatus LegacyStatus;
    private LegacyCheck LegacyCheck;

    public LegacyMode getLegacyMode() {
        return LegacyMode;
    }

    public LegacyHouseSta getLegacyHouseSta() {
        return LegacyHouseSta;
    }

    public LegacyLevel getLegacyLevel() {
        return LegacyLevel;
    }

    public LegacyStatus getLegacyStatus() {
        return LegacyStatus;
    }

    public LegacyCheck getLegacyCheck() {
        return LegacyCheck;
    }

    /**
     * Each wrapper is a static nested class, so it can exist without a LegacyBaseBean instance.
     * The wrappers differ only in their field names; LegacyHouseSta's list is named HouseStatus
     * rather than matching its class name.
     */
    public static class LegacyMode {
        private List<LegacyBaseItemBeam> LegacyModelist;

        public List<LegacyBaseItemBeam> getLegacyModelist() {
            return LegacyModelist;
        }
    }

    public static class LegacyHouseSta {
        private List<LegacyBaseItemBeam> HouseStatus;

        public List<LegacyBaseItemBeam> getHouseStatus() {
            return HouseStatus;
        }
    }

    public static class LegacyLevel {
        private List<LegacyBaseItemBeam> LegacyLevel;

        public List<LegacyBaseItemBeam> getLegacyLevel() {
            return LegacyLevel;
        }
    }

    public static class LegacyStatus {
        private List<LegacyBaseItemBeam> LegacyStatus;

        public List<LegacyBaseItemBeam> getLegacyStatus() {
            return LegacyStatus;
        }
    }

    public static class LegacyCheck {
        private List<LegacyBaseItemBeam> LegacyCheck;

        public List<LegacyBaseItemBeam> getLegacyCheck() {
            return LegacyCheck;
        }
    }
}
