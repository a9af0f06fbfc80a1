/*
 * Records the verdict on one captured image: the record, the new patrol status with a remark, the
 * capture id and the person judging.
 */
package hik.ebg.livepreview.imagepratrol.data;

public class PatrolResultRequest {
    private String recordId;
    /**
     * Uses the codes listed for ImageListRequest.handleStatus; an unset int reads as 0, which
     * there stands for all, not for a status.
     */
    private int patrolStatus;
    private String remark;
    private String capId;
    private String personId;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getPatrolStatus() {
        return patrolStatus;
    }

    public void setPatrolStatus(int patrolStatus) {
        this.patrolStatus = patrolStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCapId() {
        return capId;
    }

    public void setCapId(String capId) {
        this.capId = capId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

}
