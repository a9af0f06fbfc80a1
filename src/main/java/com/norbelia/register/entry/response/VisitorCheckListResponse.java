/*
 * One page of review records: the page number, the total and the rows, each row holding its id,
 * order type, visitor, plan window, reason and status.
 */
package com.norbelia.register.entry.response;

import java.util.List;

/**
 * One page of review records.
 */
public class VisitorCheckListResponse {
    private int pageNo;
    /**
     * total is an int read as received; this class does not derive it from the list size.
     */
    private int total;
    private List<CheckListBean> list;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the field itself, so the result is null when the reply has no list; callers must
     * check it before looping.
     */
    public List<CheckListBean> getList() {
        return list;
    }

    /**
     * One row of the review list: visitReason is the numeric code and visitReasonName its ready
     * label, so a row can be shown without looking the code up.
     */
    public static class CheckListBean {
        private String id;
        private String orderType;
        private String visitorName;
        private String phone;
        private String planStartTime;
        private String planEndTime;
        private int visitReason;
        private String visitReasonName;
        /**
         * As in the detail reply, the status is a digit string and must be compared with equals.
         */
        private String visitStatus;

        public String getId() {
            return id;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getVisitorName() {
            return visitorName;
        }

        public String getPhone() {
            return phone;
        }

        public String getPlanStartTime() {
            return planStartTime;
        }

        public String getPlanEndTime() {
            return planEndTime;
        }

        public int getVisitReason() {
            return visitReason;
        }

        public String getVisitReasonName() {
            return visitReasonName;
        }

        public String getVisitStatus() {
            return visitStatus;
        }
    }
}
