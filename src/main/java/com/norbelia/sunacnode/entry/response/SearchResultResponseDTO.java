/*
 * Carries one page of person search results: pageNo and pageSize describe the page, total counts
 * all matches, and list holds the page's NodeInfoBean rows.
 */
package com.norbelia.sunacnode.entry.response;

import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

import java.util.List;

/**
 * @desc 人员搜索结果，一页
 */
public class SearchResultResponseDTO {

    private int pageNo;
    private int pageSize;
    private int total;
    private List<NodeInfoBean> list;

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public List<NodeInfoBean> getList() {
        return list;
    }
}
