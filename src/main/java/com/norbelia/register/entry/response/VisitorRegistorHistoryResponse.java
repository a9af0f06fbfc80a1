/*
 * One page of registration history rows with the current page number and the page count.
 */
package com.norbelia.register.entry.response;

import java.util.List;

/**
 * One page of the registration history.
 */
public class VisitorRegistorHistoryResponse {
    private int pageNo;
    /**
     * totalPage counts pages, not rows; for example, pageNo 2 with totalPage 2 is the last page.
     */
    private int totalPage;
    private List<VisitorRegistorHistoryResponseList> list;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<VisitorRegistorHistoryResponseList> getList() {
        return list;
    }

    /**
     * list is the only field with a setter, so a caller can replace the rows while pageNo and
     * totalPage keep their received values.
     */
    public void setList(List<VisitorRegistorHistoryResponseList> list) {
        this.list = list;
    }
}
