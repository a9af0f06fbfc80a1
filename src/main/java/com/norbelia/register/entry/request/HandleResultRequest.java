/*
 * Request body for the review result of one or more visit records: each ResultBean holds the
 * record id, the chosen operation, the refuse reason and type, and the planned visit window. The
 * class has setters only, so nothing in it reads the values back.
 */
package com.norbelia.register.entry.request;

import java.util.List;

/**
 * 审核结果: one entry per record handled. operate 1 passes, 2 refuses with a reason type.
 */
public class HandleResultRequest {
    /**
     * Holds one ResultBean per record; it stays null until setList is called.
     */
    private List<ResultBean> list;

    public void setList(List<ResultBean> list) {
        this.list = list;
    }

    public static class ResultBean {
        private String orderId;
        /**
         * Operation code kept as a string, not an int, so it is set as text such as "1".
         */
        private String operate;
        private String reason;
        /**
         * A primitive int, so it reads 0 whenever setType is never called, for example on a pass.
         */
        private int type;
        /**
         * Planned visit window as strings; no format is checked here.
         */
        private String planStartTime;
        private String planEndTime;

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOperate(String operate) {
            this.operate = operate;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setPlanStartTime(String planStartTime) {
            this.planStartTime = planStartTime;
        }

        public void setPlanEndTime(String planEndTime) {
            this.planEndTime = planEndTime;
        }
    }
}
