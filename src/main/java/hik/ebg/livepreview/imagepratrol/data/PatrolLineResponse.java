/*
 * One named patrol path and a list of per-project rows, so a single response can report on several
 * projects.
 */
package hik.ebg.livepreview.imagepratrol.data;

import java.util.List;

public class PatrolLineResponse {
    private String pathName;
    private List<PatrolReportPathDetail> patrolReportPathDetail;

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public List<PatrolReportPathDetail> getPatrolReportPathDetail() {
        return patrolReportPathDetail;
    }

    public void setPatrolReportPathDetail(List<PatrolReportPathDetail> patrolReportPathDetail) {
        this.patrolReportPathDetail = patrolReportPathDetail;
    }

    /**
     * Counters for one project, keyed by projectId with projectName for display; the key has the
     * same name as the projectId field of ImageListRequest and PatrolListRequest.
     */
    public static class PatrolReportPathDetail {
        private String projectId;
        private String projectName;
        /**
         * The four counters are separate ints, each 0 until set; none is derived from another
         * here, so any combined figure, for example normalNum 6 plus abnormalNum 2 giving 8, has
         * to be summed by the caller.
         */
        private int patrolCount;
        private int patrolWaitCount;
        private int normalNum;
        private int abnormalNum;

        public String getProjectId() {
            return projectId;
        }

        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public int getPatrolCount() {
            return patrolCount;
        }

        public void setPatrolCount(int patrolCount) {
            this.patrolCount = patrolCount;
        }

        public int getPatrolWaitCount() {
            return patrolWaitCount;
        }

        public void setPatrolWaitCount(int patrolWaitCount) {
            this.patrolWaitCount = patrolWaitCount;
        }

        public int getNormalNum() {
            return normalNum;
        }

        public void setNormalNum(int normalNum) {
            this.normalNum = normalNum;
        }

        public int getAbnormalNum() {
            return abnormalNum;
        }

        public void setAbnormalNum(int abnormalNum) {
            this.abnormalNum = abnormalNum;
        }

    }
}
