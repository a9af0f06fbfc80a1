/*
 * Paging and search parameters for the registration history list.
 */
package com.norbelia.register.entry.request;

/**
 * 登记历史查询: pageNo starts at 1; searchDate is yyyy/M/d or null for all days.
 */
public class VisitorRegistorHistoryRequstDTO {
    private String projectId;
    /**
     * A primitive int, so it defaults to 0 unless set; callers must set 1 for the first page.
     */
    private int pageNo;
    private int pageSize;
    /**
     * Free-text search; null leaves it out.
     */
    private String searchKey;
    private String searchDate;

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }
}
