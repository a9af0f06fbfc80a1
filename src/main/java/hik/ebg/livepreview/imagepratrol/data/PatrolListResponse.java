/*
 * One page of patrol reports, with the paging echoed back and a total across pages.
 */
package hik.ebg.livepreview.imagepratrol.data;

import java.util.List;

public class PatrolListResponse {
    private int pageNo;
    private int pageSize;
    /**
     * Page count is total / pageSize rounded up; total 20 with pageSize 20 gives exactly 1 page,
     * while 21 gives 2.
     */
    private int total;
    private List<ListBean> list;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One report row: its id, name, time, the people on it and its handling state.
     */
    public static class ListBean {
        /**
         * Same name and type as ImageListRequest.reportId, the field that picks a report's images.
         */
        private String reportId;
        private String reportName;
        /**
         * Kept as text, unlike the epoch milliseconds of TimeBean, so it cannot be compared as a
         * number without parsing.
         */
        private String patrolTime;
        /**
         * A single string even though the name is plural.
         */
        private String personNames;
        private int handleStatus;

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        public String getReportName() {
            return reportName;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public String getPatrolTime() {
            return patrolTime;
        }

        public void setPatrolTime(String patrolTime) {
            this.patrolTime = patrolTime;
        }

        public String getPersonNames() {
            return personNames;
        }

        public void setPersonNames(String personNames) {
            this.personNames = personNames;
        }

        public int getHandleStatus() {
            return handleStatus;
        }

        public void setHandleStatus(int handleStatus) {
            this.handleStatus = handleStatus;
        }

    }
}
