/*
 * Serializable data holder for one patrol result: camera name, capture id and URL, reference
 * picture URL, status, name, pk and dn values, before and after record ids, a cursor number with a
 * record total, and a nested Items block with handler, handle time, remark and status. Values are
 * filled through setters and read back through getters. The only logic is in getItems, which
 * substitutes an empty Items when none was set so callers can chain getters without a null check.
 */
package hik.ebg.livepreview.imagepratrol.data;

import java.io.Serializable;

public class PatrolResultResponse implements Serializable {

    private String afterRecordId;
    private String beforeRecordId;
    private String cameraName;
    private String capId;
    private String capUrl;
    private String dn;
    /**
     * cursorNum and recordTotal are plain ints; nothing here keeps them consistent with each
     * other, and both read 0 when unset.
     */
    private int cursorNum;
    private int recordTotal;
    /**
     * May be null; read it through getItems, which hides that case.
     */
    private Items items;
    private String patrolName;
    /**
     * Separate from Items.status; the two statuses are stored independently and never synced.
     */
    private int patrolStatus;
    private String pk;
    private String referencePicUrl;

    public String getAfterRecordId() {
        return afterRecordId;
    }

    public void setAfterRecordId(String afterRecordId) {
        this.afterRecordId = afterRecordId;
    }

    public String getBeforeRecordId() {
        return beforeRecordId;
    }

    public void setBeforeRecordId(String beforeRecordId) {
        this.beforeRecordId = beforeRecordId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCapId() {
        return capId;
    }

    public void setCapId(String capId) {
        this.capId = capId;
    }

    public String getCapUrl() {
        return capUrl;
    }

    public void setCapUrl(String capUrl) {
        this.capUrl = capUrl;
    }

    public int getCursorNum() {
        return cursorNum;
    }

    public void setCursorNum(int cursorNum) {
        this.cursorNum = cursorNum;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public Items getItems() {
        // The fallback Items is not stored, so each call on a null field returns a new object
        // whose strings are null and status is 0, and setting values on it does not change this
        // response.
        return items == null ? new Items() : items;
    }

    public void setItems(Items items) {
        this.items = items;
    }

    public String getPatrolName() {
        return patrolName;
    }

    public void setPatrolName(String patrolName) {
        this.patrolName = patrolName;
    }

    public int getPatrolStatus() {
        return patrolStatus;
    }

    public void setPatrolStatus(int patrolStatus) {
        this.patrolStatus = patrolStatus;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public int getRecordTotal() {
        return recordTotal;
    }

    public void setRecordTotal(int recordTotal) {
        this.recordTotal = recordTotal;
    }

    public String getReferencePicUrl() {
        return referencePicUrl;
    }

    public void setReferencePicUrl(String referencePicUrl) {
        this.referencePicUrl = referencePicUrl;
    }

    /**
     * Static, so it holds no reference to an enclosing response and can be built on its own, as
     * getItems does.
     */
    public static class Items {
        private String handlerName;
        private String handleTime;
        private String remark;
        /**
         * Reads 0 when the response carried no handling block, because getItems then supplies a
         * fresh Items.
         */
        private int status;

        public String getHandlerName() {
            return handlerName;
        }

        public void setHandlerName(String handlerName) {
            this.handlerName = handlerName;
        }

        public String getHandleTime() {
            return handleTime;
        }

        public void setHandleTime(String handleTime) {
            this.handleTime = handleTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
