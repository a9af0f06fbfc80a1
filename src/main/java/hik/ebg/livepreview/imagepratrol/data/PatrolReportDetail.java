/*
 * Serializable data holder for one patrol report: id and name, time, type, method and status, the
 * names of people involved, and counts of patrol items, waiting items and abnormal items. Each
 * field has a plain getter and setter with no checks, so unset ints read 0 and unset Strings read
 * null.
 */
package hik.ebg.livepreview.imagepratrol.data;

import java.io.Serializable;

/**
 * Serializable, so any field type added here must itself be serializable for instances to be
 * written out or passed as Serializable extras.
 */
public class PatrolReportDetail implements Serializable {

  private  int abnormalNum;
    private int patrolCount;
    private int patrolMethod;
    /**
     * Time is kept as raw text; nothing here parses it or checks its format.
     */
    private String patrolTime;
    private int patrolType;
    private int patrolWaitCount;
    /**
     * All names share one String; any splitting into separate people is up to the reader.
     */
    private String personNames;
    private String reportId;
    private String reportName;
    /**
     * Declared last but exposed first; the order of accessors has no effect on behaviour.
     */
    private int patrolStatus;

    public int getPatrolStatus() {
        return patrolStatus;
    }

    public void setPatrolStatus(int patrolStatus) {
        this.patrolStatus = patrolStatus;
    }

    public int getAbnormalNum() {
        return abnormalNum;
    }

    public void setAbnormalNum(int abnormalNum) {
        this.abnormalNum = abnormalNum;
    }

    public int getPatrolCount() {
        return patrolCount;
    }

    public void setPatrolCount(int patrolCount) {
        this.patrolCount = patrolCount;
    }

    public int getPatrolMethod() {
        return patrolMethod;
    }

    public void setPatrolMethod(int patrolMethod) {
        this.patrolMethod = patrolMethod;
    }

    public String getPatrolTime() {
        return patrolTime;
    }

    public void setPatrolTime(String patrolTime) {
        this.patrolTime = patrolTime;
    }

    public int getPatrolType() {
        return patrolType;
    }

    public void setPatrolType(int patrolType) {
        this.patrolType = patrolType;
    }

    public int getPatrolWaitCount() {
        return patrolWaitCount;
    }

    public void setPatrolWaitCount(int patrolWaitCount) {
        this.patrolWaitCount = patrolWaitCount;
    }

    public String getPersonNames() {
        return personNames;
    }

    public void setPersonNames(String personNames) {
        this.personNames = personNames;
    }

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
}
